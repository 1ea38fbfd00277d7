/*
 * Client for a remote product service under "ProductWebService/Product". Each public method builds
 * a ServiceRequest for one endpoint from the inherited baseUrl and commonParams, adds its own
 * parameters, executes it and reads one field of the JSON reply. An absent field yields 0, null or
 * true depending on the method, while a JSONException becomes OoPassException code 300.
 * buildDeviceInfo packs device, display and telephony values into one string for the device-info
 * activation lookup.
 */
package com.calnolix.oopass.product;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.calnolix.oopass.core.BaseService;
import com.calnolix.oopass.core.OoPassException;
import com.calnolix.oopass.core.ServiceRequest;
import com.calnolix.oopass.core.util.ServiceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductService extends BaseService {

	public ProductService(Context context) {
		// Hands the service path segment to BaseService.
		super(context, "ProductWebService/Product");
	}

	
	// device description: each field Base64-encoded, joined by ':'
	private static String buildDeviceInfo(Context context, String brand, String model) {
		// Encodes eight values in a fixed order: manufacturer, incremental build, model, brand,
		// resolution, phone type, network type and network country ISO. Each value is UTF-8 Base64
		// with no line breaks, and the values are joined by ':', which Base64 never contains, so
		// the string splits back into exactly eight fields. A null value becomes an empty string,
		// which leaves two adjacent colons.
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 
		 //Android OEM厂商版本号
		 String manufactBD = Build.MANUFACTURER;
		 String incremental = Build.VERSION.INCREMENTAL;
		 String resolutionBD = null;		 
		 //分辨率
		 final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		 final Display display = manager.getDefaultDisplay();
	     // Pixel size of the default display in its current orientation; for example 1080 by 1920
	     // gives "1080*1920".
	     final int width = display.getWidth();  
	     final int height = display.getHeight();
	     resolutionBD = String.valueOf(width) + "*" + String.valueOf(height);
	     
	     //Phone_Type	    
	     final String phoneTypeBD = String.valueOf(tm.getPhoneType());
	    
	     //设备类型(网络类型)
	     final String networkTypeBD =  String.valueOf(tm.getNetworkType());
	     
	     final String networkCountryIsoBD = tm.getNetworkCountryIso();
	     
	     List<String> lines = new ArrayList<String>(10);
	     lines.add(manufactBD == null ? "" : manufactBD);
	     lines.add(incremental == null ? "" : incremental);
	     lines.add(model == null ? "" : model);
	     lines.add(brand == null ? "" : brand);
	     lines.add(resolutionBD == null ? "" : resolutionBD);
	     lines.add(phoneTypeBD == null ? "" : phoneTypeBD);
	     lines.add(networkTypeBD == null ? "" : networkTypeBD);
	     lines.add(networkCountryIsoBD == null ? "" : networkCountryIsoBD);

	     final StringBuffer sb = new StringBuffer();
	     boolean first = true;
	     for (String str : lines) {
	    	 String encoded = null;
			try {
				encoded = Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on Android, so this is not expected to happen.
				throw new RuntimeException(e);
			} 
	    	 if (!first) {
	    		 sb.append(":");		    		 
	    	 } else {
	    		 first = false;
	    	 }
    		 sb.append(encoded);
	     }
	     return sb.toString();
	     
	}

	/**
	 * Returns the server's "activeDate", or 0 when the key is absent or null.
	 */
	public long getActivateDateByMacAndLicence(String lid, String macAddr) throws OoPassException {
		final ServiceRequest builder = new ServiceRequest(ServiceUtils
				.buildUrl(baseUrl, "GetProductActivateDateByMacAddrAndLicence"));
		builder.addCommonParams(commonParams);
		builder.put("licence", lid);
		builder.put("macAddr", macAddr);
		
		//connect to server and request json data
		final JSONObject jsobj = builder.execute();
		
		try {
			final long time = jsobj.isNull("activeDate") ? 0 : jsobj
					.getLong("activeDate");
			return Long.valueOf(time);
		} catch (JSONException e) {
			throw new OoPassException(300,
					"server internal error", e);
		}
	}

	public long getActivateDateByDeviceInfo(String identifier,
			String brand, String model) throws OoPassException {
		
		final ServiceRequest builder = new ServiceRequest(ServiceUtils
				.buildUrl(baseUrl, "GetActivateDateByDeviceInfo"));
		builder.addCommonParams(commonParams);
		// The identifier is sent as macAddr, and the device description goes with it.
		builder.put("deviceInfo", buildDeviceInfo(context, brand, model));
		builder.put("macAddr", identifier);
		
		//connect to server and request json data
		final JSONObject jsobj = builder.execute();
		
		try {
			Long activateDate = 0L;
			// Reads the key "activateDate", not the "activeDate" key used by
			// getActivateDateByMacAndLicence.
			final long time = jsobj.isNull("activateDate") ? 0 : jsobj.getLong("activateDate");
			activateDate = Long.valueOf(time);
			return (activateDate);
		} catch (JSONException e) {
			throw new OoPassException(300,
					"server internal error", e);
		}
	}
	
	/**
	 * Returns null when the server reports up to date or omits "upToDate". Otherwise it returns an
	 * UpdateInfo whose name, url and description may each be null and whose length defaults to 0.
	 */
	public UpdateInfo checkForUpdate() throws OoPassException {
		
		UpdateInfo info = null;
		final String packageName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		PackageInfo p = null;
		try {
			p = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is installed, so this is not expected.
			throw new RuntimeException(e);
		}
		final int versionCode = p.versionCode;
		
		//make url to retrieve new version information from server
		final ServiceRequest builder = new ServiceRequest(ServiceUtils
				.buildUrl(baseUrl, "RetrieveNewVersion"));
		builder.addCommonParams(commonParams);
		final Locale locale = Locale.getDefault();
		final String lang = locale.getLanguage();
		final String region = Locale.getDefault().getCountry();
		// For example, language "en" with country "US" sends "en-US", and an empty country sends
		// just "en".
		builder.put("lang", !TextUtils.isEmpty(region) ? lang + "-" + region
						: lang);
		builder.put("packageName", packageName);
		builder.put("versionCode", versionCode);
		
		//connect to server and request json data
		final JSONObject jsobj = builder.execute();
		
		//try to parse json to UpdateInfo instance
		try {
			// a missing "upToDate" means no update
			final boolean isUpToDate = jsobj.isNull("upToDate") ? true : jsobj
					.getBoolean("upToDate");
			if (!isUpToDate) {
				final String versionName = jsobj.isNull("versionName") ? null
						: jsobj.getString("versionName");
				final String url = jsobj.isNull("url") ? null
						: baseUrl + jsobj.getString("url");
				final String desc = !jsobj.isNull("desc") ? jsobj
						.getString("desc") : null;
				// optLong returns 0 when "length" is absent or not a number.
				final long length = jsobj.optLong("length");
				info = new UpdateInfo(versionName, url, desc, length);

			}
			return info;
		} catch (JSONException e) {
			throw new OoPassException(300,
					"server internal error", e);
		}
		
	}
	
	/**
	 * Returns "LicenceKey" or null; the identifier is sent unencoded as deviceMacAddr.
	 */
	public String getLicenceKey(String identifier, String packageName,
			long activeDate, String brand, String model) throws OoPassException{
		String key = null;
		final ServiceRequest builder = new ServiceRequest(ServiceUtils
				.buildUrl(baseUrl, "GetLicenceKey"));
		builder.addCommonParams(commonParams);
		builder.put("packageName", packageName);
		builder.put("deviceMacAddr", identifier);
		builder.put("brand", brand);
		builder.put("model", model);
		builder.put("activeDate", Long.valueOf(activeDate));
		
		final JSONObject jsobj = builder.execute();
		try {
			key = jsobj.isNull("LicenceKey") ? null : jsobj.getString("LicenceKey");
			return key;
		} catch (JSONException e) {
			throw new OoPassException(300,
					"server internal error", e);
		}
	}
	
	/**
	 * check if the licence belongs to a device with the provided identifier
	 */
	public boolean validateLicence(String identifier, String packageName,
			String licence, String brand, String model) throws OoPassException {		
		// matches needs the whole string to be whitespace, so "" and "  " are rejected before any
		// request is made.
		if (licence == null || licence.matches("\\s*")) {
			throw new IllegalArgumentException("Parameter licence could not be null or empty");
		}
		// Only this method passes the identifier through ServiceUtils.encodeIdentifier before
		// sending it.
		identifier = ServiceUtils.encodeIdentifier(identifier);
		final ServiceRequest builder = new ServiceRequest(ServiceUtils
				.buildUrl(baseUrl, "ValidateLicence"));
		builder.addCommonParams(commonParams);
		builder.put("identifier", identifier);
		builder.put("packageName", packageName);
		builder.put("lid", licence);
		builder.put("brand", brand);
		builder.put("model", model);
		
		final JSONObject jsobj = builder.execute();
		try {
			// With no isNull check, a missing or non-boolean "result" becomes OoPassException 300
			// instead of false.
			final boolean isOK = jsobj.getBoolean("result");
			return isOK;
		} catch (JSONException e) {
			throw new OoPassException(300,
					"server internal error", e);
		}
	}

	/**
	 * Returns "LicenceAttr", or null when the key is absent or null.
	 */
	public String getLicenceAttribute(String macaddr, String licence) throws OoPassException {
		String key = null;
		final ServiceRequest builder = new ServiceRequest(ServiceUtils
				.buildUrl(baseUrl, "GetLicenceAttribute"));
		builder.addCommonParams(commonParams);
		builder.put("licence", licence);
		builder.put("macAddr", macaddr);
		
		final JSONObject jsobj = builder.execute();
		try {
			key = jsobj.isNull("LicenceAttr") ? null : jsobj.getString("LicenceAttr");
			return key;
		} catch (JSONException e) {
			throw new OoPassException(300,
					"server internal error", e);
		}
	}
}
