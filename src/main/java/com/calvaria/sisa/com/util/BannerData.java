/*
 * Holds one banner's fields as strings, each null until assigned.
 */
package com.calvaria.sisa.com.util;

public class BannerData {
    public String level = null;
    public String bannerId = null;
    public String imageKind = null;
    public String adImage = null;
    public String adLink = null;
    public String adWeb = null;
    public String hideHour = null;
    public String hideMsg = null;

}
