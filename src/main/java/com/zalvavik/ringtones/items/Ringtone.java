/*
 * Holds one ringtone's id, name, size, URL and type, all stored as strings in public fields.
 */
package com.zalvavik.ringtones.items;

public class Ringtone {
    public String id;
    public String name;
    public String size;
    public String url;
    public String type;

    public Ringtone(String id, String name, String size, String url, String type){
        this.id=id;
        this.name=name;
        this.size=size;
        this.url=url;
        this.type=type;

    }
}
