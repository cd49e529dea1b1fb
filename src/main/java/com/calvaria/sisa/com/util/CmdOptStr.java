/*
 * Pairs a short option code with a fixed 32-character value buffer.
 */
package com.calvaria.sisa.com.util;

class CmdOptStr {

    public short wOptCode; // 옵션코드
    char szOptValue[] = new char[32]; // 문자열

}
