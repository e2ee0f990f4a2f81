/*
 * Decodes a fixed-layout binary device-information record into a manufacturer name, model, serial
 * number and seven 32-bit values, and prints them as a text table. decode moves one running offset
 * through three fixed-width text fields and then through 4-byte words read with Bytes.bytes2int.
 * toString reads the fields decode filled, and before any decode it shows the field defaults.
 */
package com.brineza.device;

import com.brineza.bean.inf.IStructure;
import com.brineza.util.Bytes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备信息结构体
 */
public class DeviceInfo implements IStructure{

	private static final Logger logger = LoggerFactory.getLogger(DeviceInfo.class);
	/**
	 * Charset for turning each fixed-width byte field into text; trim then strips the space or NUL
	 * padding from both ends.
	 */
	private String charset = "UTF-8";
	private String issuerName = "brineza";//生产厂商
	private String deviceName = "SHJ0901-B";//设备型号
	private String deviceSerial ="";//设备序列号
	
	private int deviceVersion;//设备软件版本
	private int standardVersion;//相应国家标准版本
	
	private int[] asymAlgorithm = new int[2];//支持的非对称算法
	private int symAlgorithm;//支持的对称算法
	private int hashAlgorithm;//支持的杂凑算法
	private int bufferSize;//用户存储区大小
	
	
	/**
	 * Reads 40 + 16 + 16 = 72 text bytes, then seven 4-byte words, up to byte 100. An exception
	 * raised part way is logged and swallowed, so fields assigned before it keep their new values
	 * and the rest keep their old ones.
	 */
	@Override
	public void decode(byte[] deviceData) {
		try{
			int offset = 0;
			byte[] buf = new byte[40];
			System.arraycopy(deviceData, offset, buf, 0, buf.length);
			offset += buf.length;
			issuerName = new String(buf,charset).trim();
			
			buf = new byte[16];
			System.arraycopy(deviceData, offset, buf, 0, buf.length);
			offset += buf.length;
			deviceName = new String(buf,charset).trim();
			
			buf = new byte[16];
			System.arraycopy(deviceData, offset, buf, 0, buf.length);
			offset += buf.length;
			deviceSerial = new String(buf,charset).trim();
			
			// The integer section starts at offset 72, right after the three text fields.
			deviceVersion = Bytes.bytes2int(deviceData, offset);
			offset += 4;
			standardVersion = Bytes.bytes2int(deviceData, offset);
			offset += 4;
			
			asymAlgorithm[0] = Bytes.bytes2int(deviceData, offset);
			offset += 4;
			asymAlgorithm[1] = Bytes.bytes2int(deviceData, offset);
			offset += 4;
			
			symAlgorithm = Bytes.bytes2int(deviceData, offset);
			offset += 4;
			hashAlgorithm = Bytes.bytes2int(deviceData, offset);
			offset += 4;
			
			// The last word occupies bytes 96 to 99 of the record.
			bufferSize = Bytes.bytes2int(deviceData, offset);
			offset += 4;
		}catch(Exception e){
			logger.error("解析设备信息错误："+e.getMessage());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String nl = System.getProperty("line.separator");
		sb.append("  __|_______________________|______________________________________________________").append(nl);
		sb.append("    |    project            |   value  ").append(nl);
		sb.append("  __|_______________________|______________________________________________________").append(nl);
		sb.append("   1| Manufacturer          | ").append(issuerName).append(nl);
		sb.append("   2| Device model          | ").append(deviceName).append(nl);
		sb.append("   3| Serial number         | ").append(deviceSerial).append(nl);
		// Versions print as eight hex digits after a v, e.g. 0x00010002 prints as v00010002.
		sb.append("   4| Device version        | ").append("v"+toHexString(deviceVersion)).append(nl);
		sb.append("   5| Standard version      | ").append("v"+toHexString(standardVersion)).append(nl);
		sb.append("   6| Asymmetric algorithm  | ").append(toHexString(asymAlgorithm[0])+" | "+toHexString(asymAlgorithm[1])).append(nl);
		sb.append("   7| Symmetric algorithm   | ").append(toHexString(symAlgorithm)).append(nl);
		sb.append("   8| Hash algorithm        | ").append(toHexString(hashAlgorithm)).append(nl);
		// Integer division truncates, so 1500 bytes prints as 1KB and anything under 1024 prints
		// as 0KB.
		sb.append("   9| User memory space     | ").append(bufferSize/1024 + "KB").append(nl);
		sb.append("  __|_______________________|______________________________________________________").append(nl);
		return sb.toString();
	}

	/**
	 * Left-pads with zeros to eight hex digits, e.g. 257 gives 00000101; a negative value already
	 * has eight digits in two's complement, so it gets no padding.
	 */
	private String toHexString(int n){
		String str = Integer.toHexString(n);
		while(str.length()<8){
			str = "0" + str;
		}
		return str;
	}
	
	@Override
	public int size() {
		return 0;
	}
	@Override
	public byte[] encode() {
		return null;
	}
}
