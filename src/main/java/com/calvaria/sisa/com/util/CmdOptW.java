package com.calvaria.sisa.com.util;

/**
 * Option code paired with a short value.
 */
class CmdOptW {

    public short wOptCode; // 옵션코드
    public short wOptValue; // 워드 값
}
