/*
 * Runs index maintenance on a java.util.Timer through a lazily created singleton. start first
 * checks that InitController has initialised. It then creates a fresh Timer and task, and
 * schedules the first run at today's MaintainTime (tomorrow's for midnight), repeating every
 * MaintainCycle days. Each run executes SystemExecuter, reloads the local readers, then asks a
 * remote instance to reload. completeLastMaintain is a busy flag shared with ManualMaintain
 * through its setter: a run is skipped while it is false, and stopSchedule acts only when it is
 * true.
 */
package com.dalritra.eoms.fulltext.control;

import com.dalritra.eoms.fulltext.RecordLog;
import com.dalritra.eoms.fulltext.common.cache.SystemContext;
import com.dalritra.eoms.fulltext.manager.SystemExecuter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>索引维护线程控制类</p>
 */
public class IndexScheduler {
	private static IndexScheduler indexScheduler;     //索引维护单例
	/**
	 * False while a scheduled or manual run is in progress.
	 */
	private boolean completeLastMaintain = true;       //上次索引维护是否完成
	private ScheduleTask scheduleTask;                 //索引维护任务
	private Timer executeTimer;                        //定时器
	/**
	 * Set by start, cleared by both stop methods and by an unparsable maintenance time.
	 */
	private boolean running = false;                   //是否开始维护线程
	
	private IndexScheduler(){}
	/**
	 * <p>获取索引维护类的控制器</p>
	 * @return 索引维护类的控制器
	 */
	public static synchronized IndexScheduler getScheduler(){
		if(indexScheduler==null){
			indexScheduler = new IndexScheduler();
		}
		return indexScheduler;
	}
	
	/**
	 * <p>设置索引维护时间</p>
	 */
	private void schedule(){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		String timeStr = null;
		// Midnight today has already passed by the time this runs, so the date moves to tomorrow;
		// a day past month end, such as the 31st of a 30-day month, is rolled into the next month
		// by the lenient parser.
		if("00:00:00".equals(SystemContext.getSysParameter("MaintainTime").trim()))
			timeStr = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+(calendar.get(Calendar.DATE)+1)+" "+(SystemContext.getSysParameter("MaintainTime"));
		else
			timeStr = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+(calendar.get(Calendar.DATE))+" "+SystemContext.getSysParameter("MaintainTime");
		// For other times, a time already past today gives a past start, which Timer runs at once.
		Date startMaintainDate = null;
		try {
			startMaintainDate = sf.parse(timeStr);	
		} catch (ParseException e) { 
			e.printStackTrace();
			// On a bad time, nothing is scheduled, the timer's thread is ended and running is reset.
			executeTimer.cancel();
			running = false;
			return;
		}
		RecordLog.printLog("[FTR-INFO]索引维护时间点为:"+SystemContext.getSysParameter("MaintainTime"),3);
		RecordLog.printLog("[FTR-INFO]索引维护周期为:"+SystemContext.getSysParameter("MaintainCycle")+"天",3);		
		
		//设置任务的启动时间点和维护周期		
		executeTimer.schedule(scheduleTask, startMaintainDate, Integer.parseInt(SystemContext.getSysParameter("MaintainCycle"))*24L*60*60*1000);		
	}
	
	/**
	 * <p>开启索引维护线程</p>
	 */
	public synchronized void start(){	
		//初始化状态下才可以维护
		if(!InitController.getInstance().isInitStatus()){
			RecordLog.printLog("[FTR-INFO]由于初始化失败，索引维护线程不能启动.",3);
			return;
		}
		RecordLog.printLog("[FTR-INFO]启动索引维护线程.",3);
		running = true;
		executeTimer = new Timer();		
		scheduleTask = new ScheduleTask();
		schedule();
	}
	/**
	 * <p>停止索引维护线程，如果正在维护中，则会等待该次维护完成再停止</p>
	 */
	public void stopSchedule(){
		// If a run is in progress, the call returns without stopping anything.
		if(completeLastMaintain){
			if(scheduleTask!=null)
				scheduleTask.cancel();
			if(executeTimer!=null)
				executeTimer.cancel();
			running = false;
			RecordLog.printLog("[FTR-INFO]停止索引维护线程.",3);
		}
	}
	/**
	 * <p>强制停止索引维护线程，无论是否维护完成立即终止索引维护线程</p>
	 */
	public void forceStopeSchedule(){
		// Timer.cancel does not interrupt a task already running, so a current run goes on; the
		// flag is reset so a later run isn't skipped.
		completeLastMaintain = true;
		if(scheduleTask!=null)
			scheduleTask.cancel();
		if(executeTimer!=null)
			executeTimer.cancel();
		running = false;
		RecordLog.printLog("[FTR-INFO]强制停止索引维护线程.",3);
	}
	
	/**
	 * <p>索引维护任务</p>
	 */
	private class ScheduleTask extends TimerTask{	
		@Override
		public void run() {
			//防止定时器逻辑阻塞未完成时下一次时间点重新开始维护
			if(completeLastMaintain){
				RecordLog.printLog("[FTR-INFO]开始新的索引维护.",3);
				completeLastMaintain = false;
				SystemExecuter executer = new SystemExecuter();
				try {
					executer.execute();
					//重新读取索引
					InitController.getInstance().initReader();
					// The remote reload follows the local one, so both instances read the new
					// index.
					InitRMIUtil.remoteInit();
				} catch (ParseException e) {					
					RecordLog.printLog("[FTR-ERROR]{ScheduleTask}日期转换发生错误.",1);
					e.printStackTrace();
				} catch (RuntimeException e) {
					// Caught so that the timer's thread lives on for the next cycle.
					RecordLog.printLog("[FTR-ERROR]{ScheduleTask}索引维护发生错误.",1);
					e.printStackTrace();
				}
				
				// Also reached after an exception, so the next cycle can run.
				completeLastMaintain = true;
				RecordLog.printLog("[FTR-INFO]本次索引维护完成.",3);
			}	
		}	
	}	
	
	public boolean isRunning() {
		return running;
	}
	public void setCompleteLastMaintain(boolean completeLastMaintain) {
		this.completeLastMaintain = completeLastMaintain;
	}
	
	public boolean isCompleteLastMaintain() {
		return completeLastMaintain;
	}
}
