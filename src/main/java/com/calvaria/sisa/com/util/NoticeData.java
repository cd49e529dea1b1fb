/*
 * Holds one notice's id and message text, both null until assigned.
 */
package com.calvaria.sisa.com.util;

public class NoticeData {
    public String noticeId = null;
    public String noticeMsg = null;
}
