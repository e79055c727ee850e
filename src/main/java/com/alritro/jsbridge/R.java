package com.alritro.jsbridge;

public final class R {
    public static final class array {
        /** 文件后缀匹配
         */
        public static final int fileEndingAndroid=0x7f0a0000;
        public static final int fileEndingAudio=0x7f0a0001;
        public static final int fileEndingExcel=0x7f0a0002;
        public static final int fileEndingHtml=0x7f0a0003;
        public static final int fileEndingImage=0x7f0a0004;
        public static final int fileEndingPdf=0x7f0a0005;
        public static final int fileEndingPpt=0x7f0a0006;
        public static final int fileEndingRar=0x7f0a0007;
        public static final int fileEndingVideo=0x7f0a0008;
        public static final int fileEndingWord=0x7f0a0009;
        public static final int fileEndingZip=0x7f0a000a;
        /**  需要打开文件的文件格式
         */
        public static final int fileEndWithApk=0x7f0a000d;
        public static final int fileEndWithTxt=0x7f0a000e;
        public static final int fileEndWithZip=0x7f0a000f;
    }
    public static final class drawable {
        public static final int background=0x7f0200d9;
        public static final int shape_progressbar_bg=0x7f0208d2;
        public static final int shape_progressbar_mini=0x7f0208d3;
        /**  sqlcipher的加密模块升级
         */
        public static final int sqlcipher_launcher=0x7f020928;
        /**  应用中心
         */
        public static final int uc_launcher=0x7f0209de;
    }
    public static final class string {
        public static final int address_list_is_the_newest_version=0x7f08057e;
        public static final int app_name=0x7f080014;
        /** 关闭流出现异常
         */
        public static final int close_stream_failed=0x7f080594;
        /** 用户中心没有该客户端的信息
         */
        public static final int company_cannot_find=0x7f08077b;
        public static final int company_not_exist=0x7f080595;
        public static final int data_exception=0x7f080596;
        /** 解析数据失败
         */
        public static final int data_parse_failed=0x7f080597;
        /** 下载文件或部门信息异常
         */
        public static final int download_department_file=0x7f0805a9;
        /** 下载部门信息失败
         */
        public static final int download_department_file_failed=0x7f0805aa;
        /** 下载文件失败
         */
        public static final int download_file_failed=0x7f0805ab;
        /** 下载用户统计文件信息::::::
         */
        public static final int download_statistic_information=0x7f0805ac;
        /** 下载用户相关文件
         */
        public static final int download_user_file_=0x7f0805ad;
        /**  初始化部门信息
         */
        public static final int init_department_information=0x7f0805af;
        public static final int init_user__information=0x7f0805b0;
        /** 获取同事扩展信息
         */
        public static final int init_user_extra_information=0x7f0805b1;
        /**  插入部门信息异常
         */
        public static final int insert_department_data_exception=0x7f0805b2;
        public static final int insert_into_local_database_exception=0x7f0805b3;
        public static final int io_exception=0x7f0805b4;
        public static final int leading_in_department_information=0x7f0805b7;
        /** 导入用户的扩展信息
         */
        public static final int leading_in_user_extra_information=0x7f0805b8;
        public static final int leading_in_user_information=0x7f0805b9;
        public static final int login_state_timeout=0x7f0808a7;
        public static final int login_user_center_failed=0x7f0805ba;
        public static final int modify_local_userinfo_failed=0x7f0805bb;
        public static final int net_work_bad=0x7f0805bc;
        public static final int network_exception=0x7f0805bd;
        public static final int parse_failed=0x7f0805be;
        public static final int password_error=0x7f0805bf;
        public static final int read_file_failed=0x7f0805ca;
        public static final int request_code_failed=0x7f0809ba;
        public static final int request_server_failed=0x7f0805cb;
        /** 请求到的数据是null
         */
        public static final int response_body_is_null=0x7f0805cc;
        public static final int server_exception=0x7f0805cd;
        public static final int setting_pwd_failed=0x7f0809f7;
        public static final int unnormal_error_code=0x7f08060c;
        /** 从用户中心获取用户信息失败
         */
        public static final int user_info_cannot_find=0x7f080acd;
        public static final int user_not_exist=0x7f08060d;
        /** 用户名或密码错误，请重新登录
         */
        public static final int username_password_error=0x7f080ad4;
        public static final int wrong_response_code=0x7f08060e;
        public static final int ERR_APPTOKEN_REQUEST_OVERRUN=0x7f080672;
        /** 无效的客户端APPTOKEN
         */
        public static final int ERR_APPTOKEN_UNKNOWN=0x7f080673;
        /** 不允许请求该接口
         */
        public static final int ERR_APPTOKEN_VERIFY=0x7f080674;
        /** 采用不安全的明文形式请求服务
         */
        public static final int ERR_CIPHER_REQUIRED=0x7f080675;
        /** 服务请求数据压缩失败
         */
        public static final int ERR_COMPRESSION_FAILED=0x7f080676;
        /** 响应数据解压缩失败
         */
        public static final int ERR_DECOMPRESSION_FAILED=0x7f080677;
        /** 服务请求数据解密失败
         */
        public static final int ERR_DECRYPTION_FAILED=0x7f080678;
        /** 服务响应数据加密失败
         */
        public static final int ERR_ENCRYPTION_FAILED=0x7f080679;
        /** 文件不存在
         */
        public static final int ERR_FILE_NOT_EXISTS=0x7f08067a;
        /** 当前文件无法上传
         */
        public static final int ERR_FILE_STATUS_EXCPT=0x7f08067b;
        /** 文件校验失败
         */
        public static final int ERR_FILE_VERIFY_FAIL=0x7f08067c;
        /** 服务请求数据格式错误
         */
        public static final int ERR_FORMAT_INCORRECT=0x7f08067d;
        /** 非法移动终端APP请求服务
         */
        public static final int ERR_ILLEGAL_CLIENT=0x7f08067e;
        /** 非法的服务请求参数
         */
        public static final int ERR_ILLEGAL_RESPONSE=0x7f08067f;
        /** 网络异常
         */
        public static final int ERR_INTERNAL_NETWORK=0x7f080680;
        /** 响应数据错误
         */
        public static final int ERR_INTERNAL_RESPONSE=0x7f080681;
        /** 服务请求数据序列化异常
         */
        public static final int ERR_INTERNAL_SERIALIZATION=0x7f080682;
        /** 无效的服务请求参数
         */
        public static final int ERR_INVALID_PARAMETER=0x7f080683;
        /** 无效的服务请求签名
         */
        public static final int ERR_INVALID_SIGN=0x7f080684;
        /** 用户尚未登陆
         */
        public static final int ERR_LOGGED_REQUIRED=0x7f080685;
        /** 服务端无响应
         */
        public static final int ERR_NO_RESPOND=0x7f080686;
        /** 设备号已经注册
         */
        public static final int ERR_REG_DEVICE_DUPLICATE=0x7f080687;
        /** 设备注册验证失败
         */
        public static final int ERR_REG_VERIFY_FAIL=0x7f080688;
        /** 服务请求错误
         */
        public static final int ERR_REQUEST=0x7f080689;
        /** 服务请求被意外终端
         */
        public static final int ERR_REQUEST_ABORTED=0x7f08068a;
        /** 无效的服务请求参数
         */
        public static final int ERR_REQUEST_CONTENT=0x7f08068b;
        /** 超过资源访问频度
         */
        public static final int ERR_REQUEST_OVERRUN=0x7f08068c;
        /** 无效的服务响应数字签名
         */
        public static final int ERR_RESPONSE_SIGN=0x7f08068d;
        /** 服务响应超时
         */
        public static final int ERR_RESPONSE_TIMEOUT=0x7f08068e;
        /** 服务已经被取消
         */
        public static final int ERR_SERVICE_DEPRECATED=0x7f08068f;
        /** 服务驱动异常
         */
        public static final int ERR_SERVICE_DRIVEN=0x7f080690;
        /** 服务内部异常
         */
        public static final int ERR_SERVICE_INTERNAL_EXCEPTION=0x7f080691;
        /** 超过资源访问频度限制
         */
        public static final int ERR_SERVICE_INVOKE_OVERRUN=0x7f080692;
        /** QTS超过资源访问频度限制
         */
        public static final int ERR_SERVICE_INVOKE_QTS_OVERRUN=0x7f080693;
        /** 请求的服务不存在
         */
        public static final int ERR_SERVICE_NOT_FOUND=0x7f080694;
        /** 超过Token的资源访问频度
         */
        public static final int ERR_SESSION_REQUEST_OVERRUN=0x7f080695;
        /** 必须采用安全链接请求服务
         */
        public static final int ERR_SSL_REQUIRED=0x7f080696;
        /** 无法识别的加密算法
         */
        public static final int ERR_UNKONW_CIPHER_ALGORITHM=0x7f080697;
        /** 无法识别的压缩算法
         */
        public static final int ERR_UNKONW_COMPRESSION_ALGORITHM=0x7f080698;
        /** 未能识别的AOP处理类
         */
        public static final int ERR_UNKONW_HANDLER=0x7f080699;
        /** 不支持的服务请求方法
         */
        public static final int ERR_UNKOWN_METHOD=0x7f08069a;
        /** 不被授权的服务签名
         */
        public static final int ERR_UNKOWN_SIGNER=0x7f08069b;
        /** 上传文件请求解析错误
         */
        public static final int ERR_UPLOAD_HANDLER=0x7f08069c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0017;
        /** Application theme.
         */
        public static final int AppTheme=0x7f0d0045;
        public static final int StyleProgressBarMini=0x7f0d0153;
    }
}
