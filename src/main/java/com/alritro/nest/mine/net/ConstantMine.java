package com.alritro.nest.mine.net;

/**
 * 个人中心请求的常量类
 */
public class ConstantMine {

    /**
     * 类名
     */
    public static final String INTERFACE_NAME = "com.alritro.meap.api.aflow.service.IAflowApi";

    /**
     * 方法名
     */
    public static class Method {

        /**
         * 方法名 我的数量
         */
        public static final String METHOD_GET_MY_COUNT = "getMyCount";
        /**
         * 方法名 资产余额
         */
        public static final String METHOD_GET_ASSETS_BALANCE_ = "";
        /**
         * 方法名 余额明细
         */
        public static final String METHOD_GET_ASSETS_BALANCE_DETAIL = "";

        /**
         * 方法名 资产支出
         */
        public static final String METHOD_GET_ASSETS_EXPENDITURE_ = "";

        /**
         * 方法名 资产收入
         */
        public static final String METHOD_GET_ASSETS_INCOME = "";

        /**
         * 方法名 资产交易记录
         */
        public static final String METHOD_GET_ASSETS_TRANSACTION = "";
    }

}
