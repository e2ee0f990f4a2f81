/*
 * 软件替身（stand-in）：代替密码机 SDK 的客户端连接池；设备在本进程内，无需连接，见 README。
 */
package com.brineza.pboc.mina.client;

public class ClientThreadPool {
	private static final ClientThreadPool instance = new ClientThreadPool();
	private volatile boolean init;

	public static ClientThreadPool getInstance() {
		return instance;
	}

	public boolean isInit() {
		return init;
	}

	/**
	 * Only sets the flag that isInit reports; nothing else happens, and no exception is ever
	 * thrown here.
	 */
	public void initClient() throws Exception {
		init = true;
	}
}
