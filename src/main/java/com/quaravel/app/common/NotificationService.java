package com.quaravel.app.common;

/**
 * 通知服务（欢迎页只声明了这个类型的字段）
 */
public class NotificationService {
}
