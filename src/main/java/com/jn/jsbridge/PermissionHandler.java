package com.jn.jsbridge;

import com.alritro.util.GsonUtil;

public class PermissionHandler implements BridgeHandler
{

	/**
	 * 权限名
	 */
	@Override
	public String[] permission()
	{
		// No permission name is required for this handler.
		return null;
	}

	/**
	 * 插件处理
	 */
	@Override
	public void handler(String data, CallBackFunction function)
	{
		// Always answers with code -1 and a fixed message, serialised by Gson as
		// {"code":-1,"object":...}; a null callback gets no reply.
		if (function!=null) {
			PermissionBean bean = new PermissionBean(-1, "应用无执行此动作权限.");
			function.onCallBack(GsonUtil.create().toJson(bean));
		}
	}
	
	class PermissionBean{
		public int code;
		public Object object;
		public PermissionBean(int code, String object){
			this.code=code;
			this.object=object;
		}
	}

}
