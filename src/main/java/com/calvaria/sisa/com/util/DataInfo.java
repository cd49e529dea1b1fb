/*
 * Holds a 16-character module name buffer, a data size and a flag.
 */
package com.calvaria.sisa.com.util;

class DataInfo {

    private final short LEN_MODULENAME = 16;
    public char szModuleName[] = new char[LEN_MODULENAME]; // 모듈명
    public long dwDataSize; // 데이터 크기
    public short wFlag;

}
