/*
 * Builds a fixed multi-line text banner framed like a block comment and, when run as a program,
 * writes it to the debug log.
 */
package com.brineza;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version {
	private static final Logger logger = LoggerFactory
			.getLogger(Version.class);

	public static void main(String[] args) {

		// The banner appears only if the slf4j logger for this class is enabled at debug level.
		logger.debug(getVersion());
	}

	/**
	 * 获取版本信息
	 */
	public static String getVersion() {
		// Each appended row ends in a newline, so the returned string has one line per row, the
		// closing frame row included.
		StringBuilder version = new StringBuilder();

		version.append("/************************************\n");
		version.append(" * brineza crypto v1 info           *\n");
		version.append(" *                                  *\n");
		version.append(" * version: v1.0.0                  *\n");
		version.append(" * author : jdoe                    *\n");
		version.append(" * time   : 2014-03-11              *\n");
		version.append(" * CopyRight Brineza.Inc.           *\n");
		version.append(" ************************************/\n");

		return version.toString();
	}
}
