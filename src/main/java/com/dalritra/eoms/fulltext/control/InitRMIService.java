/*
 * Remote contract for asking another process to run initReader.
 */
package com.dalritra.eoms.fulltext.control;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface InitRMIService extends Remote{
	void initReader() throws RemoteException;
}
