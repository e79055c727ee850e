/*
 * Keys for home-screen entries and service sections. Each is a public static final String, so its
 * value is compiled into every class that reads it, and changing one means rebuilding those
 * classes.
 */
package com.alritro.nest.home.util;

public class HomeContant {
    //首页入户口提示用的Key
    public static final String HOME_HATCH = "ff8080815c8b69ca015ca5ab948a465f";
    //首页开门用的
    public static final String HOME_OPEN = "ff8080815bd7e575015c7c050dc32793"; 
    public static final String ParkOffice = "ff80808159392bb8015939b0fad201fa";//园区办公
    public static final String ParkServices = "ff808081593915f101593918dcd3001b";//园区服务
    //自助服务
    public static final String PersonalSelfHelp = "ff80808159392bb8015939b2143a01fd";
    //水电费等公共服务
    public static final String DomesticServices = "ff80808159392bb8015939a00b430103";
    /**
     * These last three keys have no label comment.
     */
    public static final String PersonalService = "ff80808159392bb8015939b0122c01f6";
    public static final String CommercialService = "ff80808159392bb8015939b07fd301f8";
    public static final String PeripheralServices = "ff808081593915f10159391ac2240020";
}
