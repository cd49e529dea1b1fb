/*
 * Holds connection settings: host IP, port, retry count and retry interval, all filled in by the
 * constructor.
 */
package com.calvaria.sisa.com.util;

public class S_ESLS_CP_CONNECT {
    public String IP;
    public int    PORT;
    public int    nRetry;       // 재생성 조건 
    public int    nInterval; // 재생성 간격
    
    public S_ESLS_CP_CONNECT(String IP, int PORT,int nRetry,int nInterval) 
    {
        this.IP = IP;
        this.PORT = PORT;
        this.nRetry = nRetry;
        this.nInterval = nInterval;
    }
}
