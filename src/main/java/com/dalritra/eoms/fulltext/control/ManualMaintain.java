package com.dalritra.eoms.fulltext.control;

import com.dalritra.eoms.fulltext.manager.SystemExecuter;

import java.util.List;

/**
 * <p>手动索引维护</p>
 */
public class ManualMaintain implements Runnable{
	/**
	 * The -1 values stand until manualMaintain sets the range.
	 */
	private long startTime = -1;         //开始时间
	private long endTime = -1;           //结束时间
	private List<String> caIdLst;        //需要维护的索引id列表
	
	public void run() {
		// The lock covers only this instance; exclusion from other runs comes from the scheduler's
		// completion flag.
		synchronized(this){
			IndexScheduler scheduler = IndexScheduler.getScheduler();
			// If any maintenance is in progress, this request is dropped.
			if(scheduler.isCompleteLastMaintain()){
				scheduler.setCompleteLastMaintain(false);
				// The flag is reset even when the run fails, so later requests are not dropped.
				try {
					SystemExecuter executer = new SystemExecuter();
					executer.execute(startTime,endTime,caIdLst);					
		
					//重新读取索引
					InitController.getInstance().initReader();
					InitRMIUtil.remoteInit();
				} finally {
					scheduler.setCompleteLastMaintain(true);
				}
			}	
		}	
	}
	/**
	 * <p>进行手动维护</p>
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @param caIdLst 需要维护的索引类别id
	 */
	public void manualMaintain(long startTime, long endTime, List<String> caIdLst) {
		// Fields are set before Thread.start, so the new thread sees them.
		setStartTime(startTime);
		setEndTime(endTime);
		setCaIdLst(caIdLst);
		Thread thread = new Thread(this);
		thread.start();		
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public List<String> getCaIdLst() {
		return caIdLst;
	}
	public void setCaIdLst(List<String> caIdLst) {
		this.caIdLst = caIdLst;
	}	
}
