/*
 * Checks, before index maintenance runs, that the disk holding each given physical index has at
 * least the free space set by the MinDiskFreeSpace system parameter. check logs the start and the
 * outcome, and hands the keys to checkDiskSpace. checkDiskSpace resolves each key to its current
 * index path through SystemContext and stops at the first path below the limit. Keys with no path,
 * and paths whose free space cannot be read, are skipped, so they never fail the check.
 */
package com.dalritra.eoms.fulltext.manager;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.io.FileSystemUtils;

/**
 * <p>
 * 描述：系统环境检查器
 * <br/>
 * 检查各物理索引库所在磁盘的剩余空间，小于设定最小值时检查不通过。
 * <br/>
 * 获取某个索引库的剩余空间时发生错误，不做处理，继续检查其它索引库。
 * </p>
 *
 */
public class EnvironmentChecker {

    /**
     * 系统环境检查
     *
     * @return 检查结果，是否通过
     */
    public static boolean check(List<String> phyIndexCategKey) {
        RecordLog.printLog("[FTR-INFO]正在检查系统环境...", 3);
        // A null list fails at once, while an empty list passes because checkDiskSpace then has
        // nothing to check.
        if (phyIndexCategKey == null) {
            RecordLog.printLog("[FTR-ERROR]系统环境检查失败，停止本次索引维护。", 1);
            return false;
        }
        boolean b = false;

        if (checkDiskSpace(phyIndexCategKey)) {
            b = true;
            RecordLog.printLog("[FTR-INFO]系统环境检查通过。", 3);
        } else {
            RecordLog.printLog("[FTR-ERROR]系统环境检查失败，停止本次索引维护。", 1);
        }
        return b;
    }

    /**
     * 检查磁盘空间
     *
     * @param phyIndexCategKey 物理索引库的主键，用于SystemContext.getCurrentIndexPath()
     * @return true，如果磁盘剩余空间不小于预设值<p>
     * false，如果磁盘剩余空间小于预设值
     */
    private static boolean checkDiskSpace(List<String> phyIndexCategKey) {
        int len = 0;
        if (phyIndexCategKey != null) {
            len = phyIndexCategKey.size();
        }
        // 获取硬盘剩余空间最小值
        long minDiskFreeSpace = Long.valueOf(SystemContext.getSysParameter("MinDiskFreeSpace"));
        // The limit is read as megabytes, since it is compared with the free kilobytes divided by
        // 1024.
        BigDecimal beCompared = BigDecimal.valueOf(minDiskFreeSpace);
        String curPath = null;
        for (int i = 0; i < len; i++) {
            String key = phyIndexCategKey.get(i);
            curPath = SystemContext.getCurrentIndexPath(key);
            if (curPath != null) {
                try {
                    // Free kilobytes become megabytes with two decimals: 2,048,000 KB gives
                    // 2000.00, which passes a MinDiskFreeSpace of 2000 and fails one of 2001,
                    // because compareTo ignores scale.
                    BigDecimal freeSpace = BigDecimal.valueOf(FileSystemUtils.freeSpaceKb(curPath))
                            .divide(BigDecimal.valueOf(1024), 2, BigDecimal.ROUND_HALF_UP);

                    RecordLog.printLog(new StringBuilder("[FTR-INFO]{").append(curPath).append("}剩余磁盘空间大小：")
                            .append(freeSpace.toString()).toString(), 3);

                    if (freeSpace.compareTo(beCompared) < 0) {
                        RecordLog.printLog(new StringBuilder("[FTR-ERROR]{").append(curPath).append("}剩余磁盘空间小于设定最小值")
                                .append(minDiskFreeSpace).append("。").toString(), 1);
                        return false;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
