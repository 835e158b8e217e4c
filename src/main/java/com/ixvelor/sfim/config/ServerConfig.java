/*
 * Defines server environments test, pre-release and release, each carrying a short string tag.
 */
package com.ixvelor.sfim.config;

final class ServerConfig {
	
	/**
	 * 服务环境
	 */
	public enum ServerEnv {
		
		/** 测试环境 */
		TEST("t"),
		
		/* 预发布环境 */
		PRE_REL("p"),
		
		/* 发布环境 */
		REL("r")
		;
		
		/*環境標記 */
		String tag;

		private ServerEnv(String tag) {
			this.tag = tag;
		}
	};
	
}
