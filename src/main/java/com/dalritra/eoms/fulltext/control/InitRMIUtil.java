/*
 * Links instances over RMI, so that finished maintenance in one reloads the readers in another.
 * bindService, driven by isLocalInitRMI, localInitRMIAddr and localInitRMIPort, makes sure a
 * registry exists on the port and binds an InitRMIImpl under the address. remoteInit, driven by
 * isRemoteInitRMI and remoteInitRMIAddr, looks that name up and calls initReader. Each acts only
 * when its flag is exactly "yes" and prints failures instead of throwing.
 */
package com.dalritra.eoms.fulltext.control;

import com.dalritra.eoms.fulltext.common.cache.SystemContext;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

public class InitRMIUtil {
	
	/**
	 * <p>绑定起源为本地服务</p>
	 */
	public static void bindService(){		
		String isStart = SystemContext.getSysParameter("isLocalInitRMI");
		if("yes".equals(isStart)){
			String rmi = SystemContext.getSysParameter("localInitRMIAddr");			
			int port = 0;
			try {		
				// A non-numeric port ends binding before any registry work.
				port = Integer.parseInt(SystemContext.getSysParameter("localInitRMIPort"));
			} catch (NumberFormatException e) {				
				e.printStackTrace();
				return;
			}
			try {
				//getRegistry不会返回null，需访问注册表确认其是否存在
				try {
					// list() actually contacts the registry; a RemoteException means none answers
					// on this port, so one is created in this JVM.
					LocateRegistry.getRegistry(port).list();
				} catch (RemoteException e) {
					LocateRegistry.createRegistry(port);
				}
				InitRMIService initService = new InitRMIImpl();
				// rebind replaces any object already bound under the same name.
				Naming.rebind(rmi, initService);
			} catch (RemoteException e) {		
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}			
		}		
	}
	/**
	 * <p>远程调用起源为远程服务</p>
	 */
	public static void remoteInit(){
		String isRemoteInit = SystemContext.getSysParameter("isRemoteInitRMI");
		if("yes".equals(isRemoteInit)){
			String rmi = SystemContext.getSysParameter("remoteInitRMIAddr");				
			try {
				Remote remote = Naming.lookup(rmi);
				
				if(remote!=null){
					InitRMIService initService = (InitRMIService)remote;
					initService.initReader();
				}			
			} catch (MalformedURLException e) {				
				e.printStackTrace();
			} catch (RemoteException e) {				
				e.printStackTrace();
			} catch (NotBoundException e) {				
				e.printStackTrace();
			}
		}	
	}
}
