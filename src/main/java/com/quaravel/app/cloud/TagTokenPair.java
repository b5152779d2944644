/*
 * Holds a tag string and a token string together as one mutable pair with public fields.
 */
package com.quaravel.app.cloud;

public class TagTokenPair {
    public String tag;
    public String token;

    public TagTokenPair(String tag, String token) {
        this.tag = tag;
        this.token = token;
    }
}
