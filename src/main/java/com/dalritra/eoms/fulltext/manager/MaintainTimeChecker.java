/*
 * Checks, before a maintenance run, that the run's base time is far enough after each category's
 * last maintained data date. It returns false on the first conflict or on the first history read
 * error. A null category list passes. Times are given in seconds and converted to milliseconds.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.dao.MaintainRecordDao;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MaintainTimeChecker {
	public static boolean check(List<String> categoryKey, long baseTime) {
		RecordLog.printLog("[FTR-INFO]正在检查索引维护历史...",3);
		boolean result = true;
		if (categoryKey != null) {
			// 维护记录访问对象
			MaintainRecordDao mrd = new MaintainRecordDao();

			// 声明当天日期
			Calendar currentCa = Calendar.getInstance();

			// 声明本次更新时间
			Calendar baseCa = Calendar.getInstance();
			// baseTime is in seconds and is truncated to midnight of its own day.
			baseCa.setTimeInMillis(baseTime* 1000);
			baseCa.set(baseCa.get(Calendar.YEAR), baseCa.get(Calendar.MONTH),
					baseCa.get(Calendar.DATE), 0, 0, 0);

			// 最近一次维护的数据日期
			long transDataDate=-1;

			// 遍历每个索引类别的维护历史记录
			Iterator<String> iterator = categoryKey.iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				try {
					transDataDate=mrd
							.getLastTransDataDate(key);
				} catch (ParseException e) {
					e.printStackTrace();
					// A history date that cannot be parsed fails the whole check and stops the
					// scan.
					result = false;
					break;
				}

				// -1 means the category has no maintenance history, so it cannot conflict.
				if (transDataDate==-1) {
					continue;
				}

				// 计算最近维护日期次日的最后时刻
				currentCa.setTimeInMillis(transDataDate * 1000);
				currentCa.add(Calendar.DATE, 1);
				currentCa.set(currentCa.get(Calendar.YEAR), currentCa
						.get(Calendar.MONTH), currentCa.get(Calendar.DATE), 23,
						59, 59);

				// 判断系统时间是否冲突
				if (baseCa.getTimeInMillis() < currentCa.getTimeInMillis()) {
					result = false;
					RecordLog.printLog("[FTR-ERROR]系统时间和索引维护历史时间{"+SystemContext.getPhysicalCategory(key).getDisplayName()+"}发生冲突，本次维护失败，请校对系统时间。",1);
					break;
				}
			}
		}
		if (result) {
			RecordLog.printLog("[FTR-INFO]索引维护历史检查通过。",3);
		} else {
			RecordLog.printLog("[FTR-ERROR]索引维护历史检查失败。",1);
		}
		return result;
	}
}
