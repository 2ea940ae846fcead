/*
 * Keeps four device values (board, brand, CPU ABI and Android ID) in memory and mirrors each one
 * in a private SharedPreferences file. The single instance loads all four when it is first
 * created. Each setter then updates its field and commits the new value, so getters read memory
 * only and return null for a value that was never stored.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * 设备信息持久化管理器
 */
public class DeviceInfoStore {
    private static DeviceInfoStore instance = null;
    private String buildBoard = null;
    private String buildBrand = null;
    private String cpuAbi = null;
    private String androidId = null;
    private SharedPreferences prefs = null;

    private DeviceInfoStore() {
        prefs = DigitizeApplication.getInstance().getSharedPreferences("DATA_BASE_PERSISTENCE", Context.MODE_PRIVATE);
        
        buildBoard = prefs.getString("build_board", null);
        buildBrand = prefs.getString("build_brand", null);
        cpuAbi = prefs.getString("cpu_abi", null);
        androidId = prefs.getString("android_id", null);
    }

    /**
     * The first call creates the instance; later calls return the same object, so the preference
     * file is read once per process.
     */
    public static DeviceInfoStore getInstance() {
        if (instance == null) {
            instance = new DeviceInfoStore();
        }

        return instance;
    }

    public void setBuildBoard(String buildBoard) {
        // 设置内存缓存
        this.buildBoard = buildBoard;
        // 设置持久缓存
        SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("build_board", buildBoard);
		// commit writes synchronously, so the value is on disk by the time the setter returns.
		editor.commit();
    }
    
    public String getBuildBoard() {
        return this.buildBoard;
    }
    
    public void setBuildBrand(String buildBrand) {
        // 设置内存缓存
        this.buildBrand = buildBrand;
        // 设置持久缓存
        SharedPreferences.Editor editor = prefs.edit();
		editor.putString("build_brand", buildBrand);
		editor.commit();
    }
    
    public String getBuildBrand() {
        return this.buildBrand;
    }
    
    public void setCpuAbi(String cpuAbi) {
        // 设置内存缓存
        this.cpuAbi = cpuAbi;
        // 设置持久缓存
        SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cpu_abi", cpuAbi);
		editor.commit();
    }
    
    public String getCpuAbi() {
        return this.cpuAbi;
    }
    
    public void setAndroidId(String androidId) {
        // 设置内存缓存
        this.androidId = androidId;
        // 设置持久缓存
        SharedPreferences.Editor editor = prefs.edit();
		editor.putString("android_id", androidId);
		editor.commit();
    }
    
    public String getAndroidId() {
        return this.androidId;
    }
}
