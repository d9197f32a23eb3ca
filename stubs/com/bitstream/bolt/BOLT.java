/*
 * Stand-in for the BOLT browser host that embeds this program and takes text typed for it; only
 * the browser has the real one. It keeps and prints the text it is handed.
 */
package com.bitstream.bolt;

public class BOLT {
    public String textInput;

    public void setTextInput(String text) {
        textInput = text;
        System.out.println("BOLT text input: " + text);
    }
}
