/*
 * Holds the string constants the message code shares with the server: the remote interface name,
 * the content-type tags, the topic and module values stored on messages, the remote method names,
 * and the keys that carry topic and module as extras. The DAOs match topic and module with plain
 * equality, so changing one of these values stops it from matching rows already stored under the
 * old value.
 */
package com.alritro.nest.message.net;

/**
 * Every member is a public static final string inside a static nested class. Callers read them as,
 * for example, ConstantMessage.Type.TYPE_TEXT, without creating an instance.
 */
public class ConstantMessage {

    /**
     * 对应服务端接口名
     */
    public static final String INTERFACE_NAME_MESSAGE = "com.alritro.meap.api.basic.service.IMixMessageBoxerApi";
    /**
     * 内容类型
     * @function text-表示文本类型 voice-表示语音类型
     */
    public static class Type {
        /**
         * 文本
         */
        public static final String TYPE_TEXT = "text";
        /**
         * 图片
         */
        public static final String TYPE_IMAGE = "image";
        /**
         * 语音
         */
        public static final String TYPE_VOICE = "voice";
        /**
         * 文件
         */
        public static final String TYPE_FILE = "file";
        /**
         * 视频
         */
        public static final String TYPE_VIDEO = "video";
        /**
         * 指令
         */
        public static final String TYPE_CMD = "cmd";
        /**
         * 链接
         */
        public static final String TYPE_LINK = "link";

    }

    /**
     * 消息主题类型
     */
    public static class TopicType {

        /**
         * This topic value pairs with the module sysNotice, as the topic-and-module query in
         * MessageContentDao shows. This TYPE_SYS_NOTICE is a topic, while
         * ModuleType.TYPE_SYS_NOTICE is a module string.
         */
        public static final String TYPE_SYS_NOTICE = "N/A";

    }

    /**
     * 消息模块(module)类型
     * @function 信息消息，通知消息，待办消息，系统消息(不可修改)，default(为规范)
     */
    public static class ModuleType {

        /**
         * 信息消息
         */
        public static final String TYPE_MESSAGE_MODULE_INFO_MSG = "infoMsg";
        /**
         * 通知消息
         */
        public static final String TYPE_MESSAGE_MODULE_NOTICE_MSG = "noticeMsg";
        /**
         * 待办消息
         */
        public static final String TYPE_MESSAGE_MODULE_TODO_MSG = "todoMsg";
        /**
         * 系统消息
         */
        public static final String TYPE_MESSAGE_MODULE_SYS_MSG = "sysMsg";
        /**
         * 系统公告
         */
        public static final String TYPE_SYS_NOTICE = "sysNotice";
        /**
         * 默认module类型
         */
        public static final String TYPE_DEFAULT = "default";
    }

    /**
     * 方法名
     * @function 获取离线消息，获取消息，获取单条消息
     */
    public static class Method {

        /**
         * 获取单条消息
         */
        public static final String METHOD_TAKE_ONE_MESSAGE = "takeOneMessage";
        /**
         * 获取离线消息
         */
        public static final String METHOD_TAKE_LASTEST_MESSAGE = "takeLastestMessage";
        /**
         * 获取消息
         */
        public static final String METHOD_TAKE_MESSAGE = "takeMessage";

    }


    /**
     * 外部参数key
     * @function 指定Topic-根据topic查找消息；指定Module-根据module查找消息
     */
    public static class ExtraKey {

        /**
         * 指定Topic
         */
        public static final String KEY_MESSAGE_TOPIC = "topic";
        /**
         * 指定Module
         */
        public static final String KEY_MESSAGE_MODULE = "module";

        /**
         * This is the same string as TopicType.TYPE_SYS_NOTICE, so a topic passed under this key
         * compares equal to the stored topic.
         */
        public static final String KEY_MESSAGE_TOPIC_VALUE = "N/A";

    }


}
