/*
 * String keys for app entries, one per feature, each labelled by its trailing comment where one
 * exists. All are public static final String compile-time constants, so javac copies each value
 * into every class that reads it. A changed value only takes effect once those classes are
 * recompiled.
 */
package com.alritro.nest.home.util;

/**
 * @Description:key类
 * 
 */
public class AppKeyConfig {

    /**
     * Some values are readable words and others are opaque tokens. Both kinds are plain strings,
     * so even a one-character edit makes a different key.
     */
    public static final String FAST_RESERVATION = "lhln6wcwxiA6ltv5k4eSYLsB"; //快速预约
    public static final String HOME_ENTREPRENEURSHIP = "3ZyVzktUvaIa0bgHsMnX7trW"; //创业补贴
    public static final String NOTICE = "eEjGb8v7DxpQfbbESV36So4v";// 新闻公告
    public static final String HUODONG = "mk1mfdoupbcvKYh73tMX36yr";// 活动
    public static final String AD = "uSHVaymfDTKKalWAfro5r2Nv";// 广告
    public static final String SPACE_SHARING = "F3KfYP6Cb99uRnUZ9xRS4VYz";// 空间共享
    public static final String MATTERS_TODO = "1mlNLUAWCeD1pY3jD0S13ylo";// 事项待办
    public static final String MATTERS_DONE = "XqS7Sj21iB9Zoi9QJN5TELD4";// 已办事项
    public static final String JIAOXUAN_DAOXIANG = "GYGz0m2TGyIXHsXBmBUCUxRW";// 校园导航
    public static final String TOUSU_JIANYI = "26XoYpeEH33z1h76klYfgA9L";// 投诉建议
    public static final String ZAIXIAN_BAOXIU = "ryR52Y7VSeSTNUNYBjOlYWq4";// 在线报修
    public static final String HOME_ANGEL = "Z5oGhAq5IJOdVqRYCgGe0RMY";// 居家守护
    public static final String MEITI_FUWU = "H5Rn63YJFoUYfE83Ha3uJEU6";// 媒体服务
    public static final String CHANYE_FUWU = "We1937XVtpDmYEAtPTavgRcK";// 产业服务
    /**
     * Unlike its labelled neighbours, this value is a readable word, the same form as the
     * unlabelled group below.
     */
    public static final String BAOXIAN_FUWU = "InsuranceServices";// 保险服务
    public static final String JINGRONG_FUWU = "m14keFR1Q9o424Ql8Yi6Xwf3";// 金融服务
    public static final String CONFERENCE_APPLICATION = "kNENttinkxIeixLeaznZFDQi";// 会议申请
    public static final String MAOYI_FUWU = "vCBOxBXZrrVdhAODvwwWXqsG";// 贸易服务
    public static final String ZHONGJIE_FUWU = "7YX5fN5kjSUTG9MNpwHeHBvr";// 中介服务
    public static final String ZHOUBAO = "iyqvXFqx1i9mdQlgSGfDXoab";//周报
    /**
     * These six entries carry no label comment; each constant name mirrors its value.
     */
    public static final String DELIVERYSERVICE = "DeliveryService";
    public static final String ELECTRONICBUSINESSSERVICES = "ElectronicBusinessServices";
    public static final String HOTELRESERVATION = "HotelReservation";
    public static final String ORDERINGSERVICE = "OrderingService";
    public static final String TICKETBOOKING = "TicketBooking";
    public static final String TAXISERVICE = "TaxiService";
    /**
     * This value has the same form as the keys in HomeContant rather than the other values here.
     */
    public static final String PARK_SERVICE_ASSISTANT = "ff8080815962414c015962f15ecc169c";//园区服务助手
    public static final String APPLICATION_FOR_ADMISSION = "dM8LDvsLAYKsfdLgnRfXl4J9";//入驻申请
    public static final String MINE_WIFI = "t1vmVlumHpCAYIfdKV1Y5A0q";
    public static final String MINE_ENERGYCONSUMPTION = "EnergyConsumptionMonitoring";
    public static final String MINE_VIDEO_MONITOR = "9z3cthiJpY9FeDCov3bJqZlX";
    
    /**
     * Four more readable-word values, kept in a separate group.
     */
    public static final String SHISHI_LUKUANG = "Real-timeTraffic";
    public static final String WEIZHANG_TIXING = "IllegalReminder";
    public static final String GONGJIAO_CHAXUN = "BusInquiries";
    public static final String SHENGHUO_JIAOFEI = "LivingExpenses";
    public static final String WUYE_JIAOFEI = "xmS8x0zhYp4D0hD1qfxw8fdT";//物业缴费
    public static final String ZHENGCE_YINDAO = "eY7KbiG66qte4N4SlwOFPgiw";// 政策引导
    public static final String KEYAN_CHENGGUO = "iotnhyrvF0PCmFqJx83g82op";// 科研成果
    public static final String SHENPI = "0RZ2SsdgnHvKuJvJHtYY329B";// 审批待办
}
