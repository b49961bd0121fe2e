/*
 * Serializable holder of one record's type code, status, update time and text fields.
 */
package com.pelledor.geshang.model;

import java.io.Serializable;

public class Record implements Serializable {
    public int typeCode;
    public int status;
    public long updatedAt;
    public String title;
    public String subtitle;
    public String summary;
    public String extra;
}
