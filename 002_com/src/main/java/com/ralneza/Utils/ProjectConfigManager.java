/*
 * Builds and serves a fixed table of 23 configuration strings, indexed by integer id, where each
 * slot holds either a sysfs file path or a numeric or text setting. InitProjectConfig fills every
 * slot with a built-in default that depends on the platform checks in PwlUtils, then overlays
 * values from an XML properties file. Before the overlay, file-backed keys whose paths cannot be
 * read are replaced with the ERROR marker. GetItemValueByConfigList and its Double and Int
 * wrappers read slots, and they load the table from the project XML path first if it is empty. The
 * single shared instance keeps the table in mConfigList; ClearConfigList empties it, so the next
 * lookup reloads it, while GetItemValueByFile reads one key from a plain properties file without
 * touching the table.
 */
package com.ralneza.Utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Define(Project Config): using for read default file to read.
 * PMProjectCfgFile.xml : default to read all values from the file
 * 
 * 
 * MutileValue : "VF_SENSER_PA_TEMP" or "VF_SENSER_PMIC_TEMP"
 */
public final class ProjectConfigManager { 
    final String LOG_TAG = "ConfigManager";
    /**
     * Marker for a rejected or unreadable external value; CheckExternalConfig refuses it and
     * GetItemValueByConfigList turns the same text back into null.
     */
    final String ErrorVFPath = "ERROR";
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ProjectConfigManager _instance = null;
    /**
     * Slots use the ids from IndexMappingToInt and the array is sized 23 when first written; null
     * means not loaded, which makes GetConfigItemSize return 0 and GetItemValueByConfigList
     * reload.
     */
    String[] mConfigList = null;
	private ProjectConfigManager(){
	    // do nothing
	}
	
	public static ProjectConfigManager getInstance() {
	    if (_instance == null) {
	        _instance = new ProjectConfigManager();
	    }
	    return _instance;
	}
	/**
	 * Dropping the table makes the next GetItemValueByConfigList call rebuild it from the project
	 * XML file, defaults included.
	 */
	public void ClearConfigList() {
	    mConfigList = null;
	}
	
	public int GetConfigItemSize() {
	    if (mConfigList == null) {
	        return 0;
	    }
		return mConfigList.length;
	}
	
	/**
	 * Accepts a value only if it is non-null, non-empty and not the ERROR marker; otherwise it
	 * logs and returns false, so SetExternalToConfigList leaves the default in place.
	 */
	private boolean CheckExternalConfig(String key,String config){
	    if (config != null && !config.equals("") &&
	            !config.equals(ErrorVFPath)) {
            return true;
        }
	    Log.e(LOG_TAG, "CheckExternalConfig"+key+" = "+config+" so return,use default value");
	    return false;
	}
	
	/**
	 * Only the listed file-backed keys need a readable path; any other key, such as a threshold or
	 * flag, passes unchecked. For a listed key, a null or empty path returns false, so
	 * InitProjectConfig swaps in the ERROR marker and the default survives.
	 */
	private boolean CheckFileReadabilityForOneValue(String key,String path) {
	    if (!key.equals("VF_BRIGHTNESS") && !key.equals("VF_CPU_TEMP") && 
	            !key.equals("VF_CPU_TEMP_SUB") && !key.equals("VF_BATTERY_CUR")&&
	            !key.equals("VF_BATTERY_LEVEL") && !key.equals("VF_BATTERY_CHARG_FULL_DESIGN")&&
	            !key.equals("VF_BATTERY_CHARG_FULL") && !key.equals("VF_BATTERY_CYCLE_COUNT")&&
	            !key.equals("VF_BATTERY_CHARGING_CUR") && !key.equals("VF_OVER_VOLTAGE")&&
	            !key.equals("VF_POWER_SHORTAGE") && !key.equals("VF_OTG_STATUS") && 
	            !key.equals("VF_SYSTEM_LEVEL")) {
	        return true;
	    }	 
	    if (path != null && !path.equals("")) {
	        return PwlUtils.canReadFile(path);
	    }
	    return false;
	}
	
	/**
	 * Splits a semicolon list of paths and rejoins, in the same order, only those
	 * PwlUtils.canReadFile accepts. For example, "a;b;c" with only a and c readable gives "a;c";
	 * no readable path, or null or empty input, gives the ERROR marker.
	 */
	private String CheckFileReadabilityForMutileValue(String key,String config) {
        if (config != null && !config.equals("")) {
            String[] split = config.split(";");
            String rtStr = null;
            for (int i = 0; i < split.length; i++) {
                if (PwlUtils.canReadFile(split[i])) {
                    if (rtStr == null) {
                        rtStr = split[i];
                    } else {
                        rtStr = rtStr + ";"+split[i];
                    }
                }
            }
            if (rtStr == null) {
                return ErrorVFPath;
            }
            return rtStr;
        }
        return ErrorVFPath;
 }
	
	/**
	 * Only these two keys carry a semicolon-separated list of paths; every other key holds a
	 * single value.
	 */
	private boolean HasMutileValue(String key) {
	    if (key.equals("VF_SENSER_PA_TEMP") || key.equals("VF_SENSER_PMIC_TEMP")) {
            return true;
        }
        return false;
	}
	
	/**
	 * Maps a config key to its slot in mConfigList, and unknown keys give -1, which
	 * SetExternalToConfigList rejects. It must stay the exact inverse of IndexMappingToString and
	 * keep every id inside the 23-slot array.
	 */
	private int IndexMappingToInt(String key) {
	    int id = -1;
	    if (key.equals("VF_BRIGHTNESS")) {
            id = 0;
        }else if (key.equals("VF_CPU_TEMP")) {
            id = 1;
        }else if (key.equals("VF_BATTERY_CUR")) {
            id = 2;
        }else if (key.equals("VF_BATTERY_LEVEL")) {
            id = 3;
        }else if (key.equals("VF_BATTERY_CHARG_FULL_DESIGN")) {
            id = 4;
        }else if (key.equals("VF_BATTERY_CHARG_FULL")) {
            id = 5;
        }else if (key.equals("VF_BATTERY_CYCLE_COUNT")) {
            id = 6;
        }else if (key.equals("VF_BATTERY_CHARGING_CUR")) {
            id = 7;
        }else if (key.equals("VF_SENSER_PA_TEMP")) {
            id = 8;
        }else if (key.equals("VF_SENSER_PMIC_TEMP")) {
            id = 9;
        }else if (key.equals("BAT_TEMP_THRESHOLD")) {
            id = 10;
        }else if (key.equals("HIGH_CONSUMPTION_PER_TIME_SLOT")) {
            id = 11;
        }else if (key.equals("BIG_CURRENT_CHARGE_THRESHOLD")) {
            id = 12;
        }else if (key.equals("BIG_CURRENT_DISCHARGE_THRESHOLD")) {
            id = 13;
        }else if (key.equals("VF_CPU_TEMP_SUB")) {
            id = 14;
        }else if (key.equals("CURRENT_CHARGING")) {
            id = 15;
        }else if (key.equals("VF_OVER_VOLTAGE")) {
            id = 16;
        }else if (key.equals("VF_POWER_SHORTAGE")) {
            id = 17;
        }else if (key.equals("VF_SYSTEM_LEVEL")) {
            id = 18;
        }else if (key.equals("SKIP_CPU_INTERRUPT")) {
            id = 19;
        }else if (key.equals("CPU_INTERRUPT_THRESHOLD")) {
            id = 20;
        }else if (key.equals("SHIPPING")) {
            id = 21;
        }else if (key.equals("VF_OTG_STATUS")) {
            id = 22;
        }
	    return id;
	}
	
	/**
	 * Inverse of IndexMappingToInt, used here only for log text; ids outside 0 to 22 give null.
	 */
	private String IndexMappingToString(int id) {
	    String key = null;
	    switch (id) {
        case 0:
            key = "VF_BRIGHTNESS";
            break;
        case 1:
            key = "VF_CPU_TEMP";
            break;
        case 2:
            key = "VF_BATTERY_CUR";
            break;
        case 3:
            key = "VF_BATTERY_LEVEL";
            break;
        case 4:
            key = "VF_BATTERY_CHARG_FULL_DESIGN";
            break;
        case 5:
            key = "VF_BATTERY_CHARG_FULL";
            break;
        case 6:
            key = "VF_BATTERY_CYCLE_COUNT";
            break;
        case 7:
            key = "VF_BATTERY_CHARGING_CUR";
            break;
        case 8:
            key = "VF_SENSER_PA_TEMP";
            break;
        case 9:
            key = "VF_SENSER_PMIC_TEMP";
            break;
        case 10:
            key = "BAT_TEMP_THRESHOLD";
            break;
        case 11:
            key = "HIGH_CONSUMPTION_PER_TIME_SLOT";
            break;
        case 12:
            key = "BIG_CURRENT_CHARGE_THRESHOLD";
            break;
        case 13:
            key = "BIG_CURRENT_DISCHARGE_THRESHOLD";
            break;
        case 14:
            key = "VF_CPU_TEMP_SUB";
            break;
        case 15:
            key = "CURRENT_CHARGING";
            break;
        case 16:
            key = "VF_OVER_VOLTAGE";
            break;
        case 17:
            key = "VF_POWER_SHORTAGE";
            break;
        case 18:
            key = "VF_SYSTEM_LEVEL";
            break;
        case 19:
            key = "SKIP_CPU_INTERRUPT";
            break;
        case 20:
            key = "CPU_INTERRUPT_THRESHOLD";
            break;
        case 21:
            key = "SHIPPING";
            break;
        case 22:
            key = "VF_OTG_STATUS";
            break;
        default:
            break;
        }
	    return key;
	}
	
	/**
	 * Writes the built-in value for one slot and creates the 23-slot array if needed. Path choices
	 * depend on IsQualcomm, which is true when isQcPlatform or isScPlatform is; a null result
	 * means no default, and GetItemValueByConfigList returns it as null.
	 */
	private void SetDefaultToConfigList(int id) {
		boolean IsQualcomm = false;
		IsQualcomm = (PwlUtils.isQcPlatform()||PwlUtils.isScPlatform());
	    String PrePath = null;
	    if (mConfigList == null) {
	    	// Size must match the 23 ids handled by IndexMappingToInt and the default loop in
	    	// InitProjectConfig.
	    	mConfigList = new String[23]; // total id
		}
	    if (mConfigList != null) {
	        switch (id) {
	        case 0:  // brightness
	        	PrePath = "/sys/class/leds/lcd-backlight/brightness";
	    		if(!IsQualcomm)
	    			PrePath = "";
	            break;
	        case 1: // CPU temp
	            // The item is fetched first but applied after the platform default, so a non-null
	            // item overrides both thermal zone paths.
	            String CPUItem = ItemloggingManager.getInstance().GetCPUVirtualFileItem();   	        
	            PrePath = "/sys/class/thermal/thermal_zone0/temp";
	            if(!IsQualcomm){
	                PrePath = "/sys/class/thermal/thermal_zone1/temp";
	            }
	            if(CPUItem != null) {
	                PrePath = CPUItem;
	            }
	            break;
	        case 2:  // battery current
	        	PrePath = "/sys/class/power_supply/battery/current_now";
	            if(!IsQualcomm)
	                PrePath = "/sys/devices/platform/battery/FG_Battery_CurrentConsumption";
	            break;
	        case 3:  // battery level
	            PrePath = "/sys/class/power_supply/battery/capacity";
	            // Both checks must pass to switch to real_cap; otherwise the capacity path is
	            // kept.
	            if(IsQualcomm)
	                if(PwlUtils.isReadCapacity())
	                    PrePath = "/sys/class/power_supply/battery/device/real_cap";
	            break;
	        case 4: // battery charge_full_design
                PrePath = "/sys/class/power_supply/battery/charge_full_design";
                // On other platforms this and the next two battery slots have no default and read
                // back as null.
                if(!IsQualcomm)
                    PrePath = null;
                break;
            case 5: // battery charge_full
                PrePath = "/sys/class/power_supply/battery/charge_full";
                if(!IsQualcomm) {
                    PrePath = null;
                }
                break;
            case 6: // battery cycle_count
                PrePath = "/sys/class/power_supply/battery/cycle_count";
                if(!IsQualcomm) {
                    PrePath = null;
                }
                break;
            case 7: // battery charging current
                PrePath = "/sys/class/power_supply/battery/input_current_max";
                if(!IsQualcomm)
                    PrePath = "/sys/class/power_supply/battery/BatteryAverageCurrent";
                break;
            case 8: // VF_SENSER_PA_TEMP
                PrePath = null; // no use
                break;
            case 9: // VF_SENSER_PMIC_TEMP
                PrePath = null; // no use
                break;
            case 10: // BAT_TEMP_THRESHOLD
                // Threshold slots store numbers as text that the Double and Int getters parse
                // back; this one comes from a double, so a value such as 45.0 is stored as "45.0".
                PrePath = String.valueOf(ItemloggingManager.getInstance().GetBrandLoggingItemDouble(512));
                break;
            case 11: // HIGH_CONSUMPTION_PER_TIME_SLOT
                int item = ItemloggingManager.getInstance().GetBrandLoggingItemInt(513);
                // Zero counts as unset and becomes 140, so this slot holds "140"; any other value,
                // such as 90, is kept as "90".
                if (item == 0) {
                    item = 140;
                }
                PrePath = String.valueOf(item);
                break;
            case 12: // BIG_CURRENT_CHARGE_THRESHOLD
                PrePath = String.valueOf(ItemloggingManager.getInstance().GetBrandLoggingItemInt(515));
                break;
            case 13: // BIG_CURRENT_DISCHARGE_THRESHOLD
                PrePath = String.valueOf(ItemloggingManager.getInstance().GetBrandLoggingItemInt(516));
                break;   
            case 14: // VF_CPU_TEMP_SUB
                PrePath = null;
                break;
            case 15: // CURRENT_CHARGING
                PrePath = "X";
                break;
            case 16: // VF_OVER_VOLTAGE
                PrePath = null;
                break;
            case 17: // VF_POWER_SHORTAGE
                PrePath = null;
                break;
            case 18: // VF_SYSTEM_LEVEL
                PrePath = null;
                break;
            case 19: // SKIP_CPU_INTERRUPT
                PrePath = null;
                break;
            case 20: // CPU_INTERRUPT_THRESHOLD
                // Fixed default with no lookup, so GetItemValueByConfigListInt returns 200 for
                // this id unless the XML overrides it.
                PrePath = String.valueOf(200);
                break;
            case 21: // SHIPPING
                PrePath = "false";
                break;
            case 22: // VF_OTG_STATUS
                PrePath = "/sys/class/power_supply/battery/device/otg_status";
                break;
            default:
                break;
            }
	    }
	    // Device files are read below the program's root (program.root, empty on a device).
	    if (PrePath != null && PrePath.startsWith("/sys/")) PrePath = System.getProperty("program.root", "") + PrePath;
	    // Every call overwrites the slot, so a repeated InitProjectConfig resets earlier external
	    // values before the overlay runs again.
	    mConfigList[id] = PrePath;
	}
	
	/**
	 * Stores an external value over the default only when CheckExternalConfig accepts it and the
	 * key maps to a slot from 0 to 22; a rejected value keeps the default.
	 */
	private void SetExternalToConfigList (String key ,String config) {
	    if (CheckExternalConfig(key,config)) {
	        if (mConfigList == null) {
	            mConfigList = new String[23]; // total id
	        }
	        if (mConfigList != null) {
	            int id = IndexMappingToInt(key);
	            if (id == -1) {
	                Log.e(LOG_TAG, "SetExternalToConfigList [id = -1] err");
                    return;
                } else {
                    if (id >= 23) {
                        Log.e(LOG_TAG, "SetExternalToConfigList [id > Max] err");
                        return;
                    }
                    mConfigList[id] = config;
                }
	        }
	    }
	}
	
    /**
     * Returns the slot's text or null. The values null, NULL, empty and ERROR all come back as
     * null, and an id at or past the array length returns null with a log. A negative id fails
     * inside the try, is logged and also yields null.
     */
    public String GetItemValueByConfigList(int id) {
        String returnStr = null;
        String value = null;
        if (mConfigList == null) {
            // init again
            String Path = PwlConst.PATHNAME.PROJECT_XML_PATH+"PMProjectCfgFile.xml" ;
            // InitProjectConfig always allocates the table through its default loop, even when the
            // file is missing, so the length check below then passes.
            InitProjectConfig(Path);
        }
        if (mConfigList != null && id < mConfigList.length) {
            try{
                value = mConfigList[id]; 
                if (value == null || value.equals("null") || value.equals("NULL") || 
                    value.equals("") || value.equals("ERROR")) {
                    value = null;//others no exist
                }
            }catch(Exception e){
                Log.e(LOG_TAG, "GetItemValueByConfigList err");
                e.printStackTrace();
            }
            if (PwlConst.DEBUG.DBG) {
                Log.i(LOG_TAG, "[GetItemValueByConfigList] ["+IndexMappingToString(id)+" = "+value+"]");
            }
            returnStr = value;
        }else {
            Log.i(LOG_TAG, "[GetItemValueByConfigList] mConfigList.size = 0,maybe no file exist");
        }
        return returnStr;
    }

    /**
     * Null or empty text gives 0, and text that fails to parse is logged and also gives 0, so a
     * missing value cannot be told apart from a real 0.
     */
    public double GetItemValueByConfigListDouble(int id){
        String temp = GetItemValueByConfigList(id);
        if(temp == null || temp.equals(""))
            return 0;
        
        double result = 0;
        try{
            result = Double.parseDouble(temp);
        }catch(Exception e){
            Log.e(LOG_TAG, "GetItemValueByConfigListDouble err"+e);
        }
        return result;
    }
    
    /**
     * Works like the double version but with Integer.parseInt, so text such as "45.0" fails to
     * parse and returns 0.
     */
    public int GetItemValueByConfigListInt(int id){
        String temp = GetItemValueByConfigList(id);
        if(temp == null || temp.equals(""))
            return 0;
        
        int result = 0;
        try{
            result = Integer.parseInt(temp);
        }catch(Exception e){
            Log.e(LOG_TAG, "GetItemValueByConfigListInt err"+e);
        }
        return result;
    }
    
    /**
     * Reads one key from a plain key=value properties file opened fresh on each call; a missing
     * file, a load error or an absent key gives null.
     */
    public String GetItemValueByFile(String filePath,String key) {
        String returnStr = null;
        Properties mProperties = new Properties();
        File propertiesFile = new File(filePath);
        if(propertiesFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(propertiesFile);
                // Expects the plain text properties format, unlike loadFromXML in
                // InitProjectConfig.
                mProperties.load(is);
                returnStr = mProperties.getProperty(key);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[GetItemValueByFile] Unexpected exception when getting properties from " + filePath, e);
            } finally {
                if(is != null)
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "[GetItemValueByFile] Unexpected exception when closing input stream.", e);
                    }
            }
        }else {
            Log.e(LOG_TAG, "[GetItemValueByFile] GetProperty "+filePath+" is not exist.");
        }
        if (PwlConst.DEBUG.DBG) {
            Log.i(LOG_TAG, "[GetItemValueByFile] ["+key+" = "+returnStr+"]");
        }
        return returnStr;     
    }
	
    /**
     * Rebuilds every slot in order: defaults, then external overrides from the XML file, then a
     * log of the whole table. Returns true only when the file loaded and produced a key set, even
     * an empty one; a missing or unparsable file returns false but still leaves the defaults in
     * place.
     */
    public boolean InitProjectConfig(String filePath) {
        boolean isExist = false;
        Set<String>  keys = null;
        Properties mProperties = new Properties();
        File propertiesFile = new File(filePath);
        if(propertiesFile.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(propertiesFile);
                // The file must use the Java XML properties format; a parse failure leaves keys
                // null, so only defaults apply.
                mProperties.loadFromXML(is);
                keys = mProperties.stringPropertyNames();
            } catch (Exception e) {
                Log.e(LOG_TAG, "[InitProjectConfig] Unexpected exception when getting properties from " + filePath, e);
            } finally {
                if(is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "[InitProjectConfig] Unexpected exception when closing input stream.", e);
                        }
                }
            }          
        }else{
            if (PwlConst.DEBUG.DBG) {
                Log.i(LOG_TAG, "[InitProjectConfig] "+filePath+" is not exist.");
            }
        }
        // Set Default
        for (int i = 0; i < 23; i++) {
            SetDefaultToConfigList(i);
        }
        // Set External
        if (keys != null) {
            Iterator<String> iterator = keys.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                String value = mProperties.getProperty(key);
                // Multi-path keys are cut down to their readable paths; a single-value key that
                // fails the readability check becomes the ERROR marker, which
                // SetExternalToConfigList then refuses.
                if ( HasMutileValue(key) ) {
                    value = CheckFileReadabilityForMutileValue(key,value);
                }else {
                    if (!CheckFileReadabilityForOneValue(key,value)) {
                        value = ErrorVFPath;
                    }
                }
                SetExternalToConfigList(key, value);
            }
            isExist = true;
        }
        // check after push
        if (mConfigList != null) {
            if (mConfigList.length > 0) {
                for (int i = 0; i < mConfigList.length; i++) {
                    // Concatenating with an empty string turns a null name into the text "null"
                    // for the log line.
                    String key = ""+IndexMappingToString(i);
                    String value = mConfigList[i];
                    Log.i(LOG_TAG, "[InitProjectConfig] mConfigList ["+key+"  = "+value+"]");
                }
            }
        }
        return isExist;
    }
}
