/*
 * Picks the native library path for the running OS and JVM word size, and on Linux marks a file
 * executable with chmod. Both rely on os.name prefix checks, with Windows tested first. On other
 * systems getJniLibName throws and addExec does nothing.
 */
package com.brineza.util;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * JNI库工具类
 */
public class JARLibUtil {
	/**
	 * 获得JNI库名称
	 * 
	 * @return
	 */
	public static String getJniLibName() {
		// Integer.parseInt throws NumberFormatException if the property is absent or not numeric.
		// For example, Linux with 64 yields lib/linux64/libdevice.so_64.
		int jvmArch = Integer.parseInt(System.getProperty("sun.arch.data.model"));

		if (isWindowsOS()) {
			switch (jvmArch) {
			case 32: // win32
				return "lib/win32/device.dll_32";
			case 64: // win64
				return "lib/win64/device.dll_64";
			default:
				throw new RuntimeException(
						"不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + jvmArch + ")");
			}
		} else if (isLinuxOS()) {
			switch (jvmArch) {
			case 32: // linux32
				return "lib/linux32/libdevice.so_32";
			case 64: // linux64
				return "lib/linux64/libdevice.so_64";
			default:
				throw new RuntimeException(
						"不支持的虚拟机架构(System.getProperty(\"sun.arch.data.model\") = " + jvmArch + ")");
			}
		} else {
			throw new RuntimeException(
					"不支持的操作系统(System.getProperty(\"os.name\") = " + System.getProperty("os.name") + ")");
		}
	}

	/**
	 * 为 库 添加执行权限
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public static void addExec(String filename) throws IOException {
		if (isLinuxOS()) {
			// 文件名作为单独参数传入，路径中的空格不会被拆分
			String[] cmd = { "chmod", "a+x", filename };
			// Waiting for chmod makes the permission take effect before return. A non-zero exit
			// becomes IOException, and an interrupt restores the flag and becomes
			// InterruptedIOException.
			Process process = Runtime.getRuntime().exec(cmd);
			try {
				if (process.waitFor() != 0) {
					throw new IOException("添加执行权限失败(" + filename + ")");
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException(e.getMessage());
			} finally {
				process.destroy();
			}
		}
	}

	private static boolean isWindowsOS() {
		boolean isWindowsOS = false;
		String osName = System.getProperty("os.name");
		// The match ignores case, so both "Windows 10" and "windows" count.
		if (osName.toLowerCase().startsWith("windows")) {
			isWindowsOS = true;
		}
		return isWindowsOS;
	}

	private static boolean isLinuxOS() {
		boolean isLinuxOS = false;
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().startsWith("linux")) {
			isLinuxOS = true;
		}
		return isLinuxOS;
	}
}
