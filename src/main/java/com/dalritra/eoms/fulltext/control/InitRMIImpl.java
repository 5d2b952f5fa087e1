/*
 * RMI remote object through which another process triggers InitController.initReader here; the
 * UnicastRemoteObject constructor exports it.
 */
package com.dalritra.eoms.fulltext.control;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class InitRMIImpl extends UnicastRemoteObject implements InitRMIService{
	protected InitRMIImpl() throws RemoteException {
	}
	public void initReader() throws RemoteException {
		InitController.getInstance().initReader();
	}
}
