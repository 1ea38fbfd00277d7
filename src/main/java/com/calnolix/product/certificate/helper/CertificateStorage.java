/*
 * Saves a certificate record to a private file, keeps a copy on external storage, and keeps the
 * identifier and the last check time in shared preferences. The file holds the three bytes OCF, a
 * four-byte checksum, then the record bytes. loadFromFile reads those bytes as a one-byte license
 * length, the UTF-8 license, an eight-byte birth time, an eight-byte offline count offset by
 * birthTime/13, and a UTF-8 properties string. saveToFile writes the header around record.toBytes,
 * and backup and restore copy the file between its two locations. Callers in this package lock the
 * instance around each use.
 */
package com.calnolix.product.certificate.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

/**
 * <p>
 * 功   能： 证书信息的存储类
 * </p>
 */
final class CertificateStorage {
	/**
	 * 上下文
	 */
	private Context context = null;
	
	/**
	 * 证书备份文件所在的目录。
	 */
	private String backupDirectory;
	
	/**
	 * 证书存储的备份文件的路径。
	 */
	private String backupFilePath;
	
	/**
	 * 用以存储证书信息的文件名
	 */
	private String filePath;

	/**
	 * 证书文件在应用的私有目录，备份在外部存储。
	 */
	CertificateStorage(Context context) {
		this.context = context;
		// The primary file sits in the app's private files directory; the backup sits in a hidden
		// folder named after the package on external storage.
		filePath = new File(context.getFilesDir(), "certificate.ocf").getPath();
		backupDirectory = new File(Environment.getExternalStorageDirectory(), ".certificate/"
				+ context.getPackageName()).getPath();
		backupFilePath = new File(backupDirectory, "certificate.ocf").getPath();
	}

	/**
	 * 从文件读取信息到证书实例
	 * @return 证书实例。
	 */
	final CertificateRecord loadFromFile() {
		CertificateHelper.logInfo("-- Load from file!");
		
		CertificateRecord record = null;
		File certFile = new File(filePath);
		
		if (certFile.exists()) {
			// 文件过大，不适合采用这种方案
			if (certFile.length() > 1024 * 1024 * 10) {
				CertificateHelper.logInfo("-- File is too large! " + certFile.length());
				return record;
			}
			
			FileInputStream fileInput = null;
			
			try {
				fileInput = new FileInputStream(certFile);
			}
			catch (FileNotFoundException e) {
				CertificateHelper.logInfo("-- Unable to find the file! " + filePath);
				return record;
			}
			
			CertificateRecord irecord = new CertificateRecord();
			
			try {
				byte []header = new byte[3];
				
				// 读文件头
				fileInput.read(header);
				
				// A wrong header returns null, and the finally block still closes the stream.
				if (!(header[0] == 'O' && header[1] == 'C' && header[2] == 'F')) {
					CertificateHelper.logInfo("-- File head error! ");
					// 文件头有错误
					return record;
				}
				
				// 读文件的校验码
				byte []value = new byte[4];
				fileInput.read(value);
				
				int checksum = CertificateUtils.bytesToInt(value);
				
				// 读后部分数据
				byte []recordDatas = new byte[(int)certFile.length() - 7];
				// Everything after the 7 header and checksum bytes is read, so a 107-byte file
				// yields 100 bytes. The checksum covers exactly these bytes.
				fileInput.read(recordDatas);
				
				int checksumValue = CertificateUtils.checksum(recordDatas);
				
				if (checksum != checksumValue) {
					CertificateHelper.logInfo("-- File checksum error! ");
					// 文件后部分数据校验错误
					return record;
				}
				
				// index walks through recordDatas. The first byte is an unsigned license length,
				// so 0xff reads as 255, not -1.
				int index = 0;
				
				// 获取License的长度
				int length = 0xff & recordDatas[index];
				index += 1;
				
				// If the data ends before the license and both longs are read, arraycopy throws.
				// The partly filled record is then returned without properties.
				try {
					// 获取License
					if (length > 0) {
						byte []lic = new byte[length];
						System.arraycopy(recordDatas, index, lic, 0, length);
						index += length;
						
						try {
							irecord.license = new String(lic, "utf-8");
						} catch (UnsupportedEncodingException e) {
							irecord.license = new String(lic);
						}
					}
					else {
						// A zero length gives an empty license, not null.
						irecord.license = new String();
					}
					
					// 设置出生时间
					byte []entryBytes = new byte[8];
					System.arraycopy(recordDatas, index, entryBytes, 0, entryBytes.length);
					index += entryBytes.length;
					
					irecord.birthTime = CertificateUtils.bytesToLong(entryBytes);
					
					// 获取离线次数
					entryBytes = new byte[8];
					System.arraycopy(recordDatas, index, entryBytes, 0, entryBytes.length);
					index += entryBytes.length;
					
					long dateValue = CertificateUtils.bytesToLong(entryBytes);
					
					// 存储时以出生时间作了偏移
					dateValue -= (irecord.birthTime / 13);
					// The stored value is the count plus birthTime/13. For example, birthTime 1300
					// and a stored 1300 give 1300 - 100 = 1200, which is then cut to a short.
					irecord.offlineCount = (short) dateValue;
				} catch (Exception e) {
					// 数据不完整，返回已读取的部分
					return irecord;
				}
				
				// 剩下的数据
				int remain = recordDatas.length - index;
				// Every byte after the two longs becomes the properties text, which replaces any
				// existing entries.
				irecord.properties.clear();
				
				byte []properties = new byte[remain];
				System.arraycopy(recordDatas, index, properties, 0, properties.length);
				
				String propertiesString;
				
				try {
					propertiesString = new String(properties, "utf-8");
				}
				catch (UnsupportedEncodingException e) {
					propertiesString = new String(properties);
				}
				
				irecord.parseProperties(propertiesString);
				
				record = irecord;
			}
			catch (IOException e) {
				// 读取文件不成功
				CertificateHelper.logInfo("-- File error! ");
			}
			finally {
				try {
					fileInput.close();
				} catch (IOException e) {
					// disregard
				}
			}
		}
		
		return record;
	}
	
	/**
	 * 将证书信息写入到文件。
	 * 
	 * @param record 证书实例。
	 */
	final void saveToFile(CertificateRecord record) {
		CertificateHelper.logInfo("-- Save to file!");
		
		boolean needdel = true;
		File certFile = new File(filePath);
		
		if (certFile.exists()) {
			// The old file is removed first, so a failed write leaves no certificate file instead
			// of the previous one.
			certFile.delete();
		}
		
		try {
			certFile.createNewFile();
		} catch (IOException e) {
			CertificateHelper.logInfo("-- Unable to create the file! " + filePath);
			return;
		}
		
		FileOutputStream fileOutput = null;
		
		try {
			fileOutput = new FileOutputStream(certFile);
		}
		catch (FileNotFoundException e) {
			CertificateHelper.logInfo("-- Unable to open the file to write! " + filePath);
			return;
		}
		
		try {
			// 首先写入三个字节的魔数，OCF
			try {
				fileOutput.write("OCF".getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				fileOutput.write("OCF".getBytes());
			}
			// 存储记录
			byte []destData = record.toBytes();
			// When toBytes returns null, only the header is written. needdel stays true, so the
			// file is deleted afterwards.
			if (destData == null) {
				CertificateHelper.logInfo("-- Certificate error!");
			}
			else {
				// 再存放四个字节的校验码
				int checksumValue = CertificateUtils.checksum(destData);
				

				byte []checksum = new byte[4];
				
				// The checksum is written most significant byte first; for example, 0x01020304
				// becomes the bytes 01 02 03 04.
				checksum[0] = (byte) (checksumValue >>> 24);
				checksum[1] = (byte) (checksumValue >>> 16);
				checksum[2] = (byte) (checksumValue >>> 8);
				checksum[3] = (byte) (checksumValue);
				
				fileOutput.write(checksum);
				// 再写入数据
				fileOutput.write(destData);
				
				// 写入成功，不需要删除
				needdel = false;
			}
		} catch (IOException e) {
			CertificateHelper.logError(e.toString());
		} finally {
			try {
				fileOutput.flush();
			} catch (IOException e) {
				// disregard
			}

			try {
				fileOutput.close();
			} catch (IOException e) {
				// disregard
			}
		}
		
		// 没有写成功，需要删掉文件
		if (needdel) {
			// Runs after the stream is closed, when the record body was null or an IOException
			// stopped the write.
			certFile.delete();
			CertificateHelper.logInfo("-- Delete certificate File!");
		}
	}
	
	/**
	 * 保存身份识别码。
	 * 
	 * @param identifier 字符串
	 */
	final void saveIdentifier(String identifier) {
		// Mode 0 opens a private preferences file. The identifier and the check time share this
		// file under separate keys.
		SharedPreferences ids = context.getSharedPreferences("Certificate Params", 0);
		SharedPreferences.Editor editor = ids.edit();
		
		if (identifier == null) {
			// A null identifier removes the key, so getIdentifier returns null afterwards.
			editor.remove("Indentifier");
		} 
		else {
			editor.putString("Indentifier", identifier);
		}
		
		editor.commit();
	}
	
	/**
	 * 把标准的文件内容拷贝到备份目录。
	 */
	final void backup() {
		CertificateHelper.logInfo("-- Backup!");
		
		File directory = new File(backupDirectory);
		directory.mkdirs();
		
		File sourceFile = new File(filePath);
		File destFile = new File(backupFilePath);
		
		// 文件存在，进行备份
		if (sourceFile.exists()) {
			// An existing primary file overwrites the backup. With no primary file, the backup is
			// deleted, so the backup always follows the current state.
			CertificateUtils.copyFile(sourceFile, destFile);
		}
		else {
			destFile.delete();
		}
	}
	
	/**
	 * 把备份的文件内容拷贝到系统目录。
	 */
	final boolean restore() {
		File sourceFile = new File(filePath);
		
		// The copy happens only when the primary file is missing, so an existing primary file is
		// never overwritten from the backup.
		if (!sourceFile.exists()) {
			CertificateHelper.logInfo("-- Restore!");
			
			File destFile = new File(backupFilePath);
			CertificateUtils.copyFile(destFile, new File(filePath));
		}
		
		// Existence is checked again, so true means a primary file is present, whether before the
		// copy or after it.
		return sourceFile.exists();
	}
	
	/**
	 * 删除所有相关文件
	 */
	final void deleteAll() {
		File backupFile = new File(backupFilePath);
		File certFile = new File(filePath);
		
		if (backupFile.exists()) {
			backupFile.delete();
		}
		
		if (certFile.exists()) {
			certFile.delete();
		}
	}
	
	/**
	 * 获取上次校准的毫秒数。
	 * @return 毫秒数
	 */
	final long getCheckTime() {
		SharedPreferences ids = context.getSharedPreferences("Certificate Params", 0);
		// Returns 0 when no check time has been saved.
		return ids.getLong("Check Time", 0);
	}
	
	/**
	 * 保存校准时间。
	 */
	final void saveCheckTime() {
		SharedPreferences ids = context.getSharedPreferences("Certificate Params", 0);
		SharedPreferences.Editor editor = ids.edit();
		
		// Stores wall-clock epoch milliseconds; the locale does not change this value.
		editor.putLong("Check Time", Calendar.getInstance(Locale.UK).getTimeInMillis());
		editor.commit();
	}
	
	/**
	 * 获取存储的身份识别码。
	 * @return 身份识别码
	 */
	final String getIdentifier() {
		SharedPreferences ids = context.getSharedPreferences("Certificate Params", 0);
		return ids.getString("Indentifier", null);
	}
}
