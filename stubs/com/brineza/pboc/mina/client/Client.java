/*
 * 软件替身（stand-in）：代替密码机 SDK 的客户端连接；这里只是一个句柄，不连网络，见 README。
 */
package com.brineza.pboc.mina.client;

public class Client {
}
