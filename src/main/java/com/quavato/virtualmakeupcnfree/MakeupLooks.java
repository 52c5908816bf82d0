/*
 * Named look holding styles, each with integer fields and a color grid.
 */
package com.quavato.virtualmakeupcnfree;

public class MakeupLooks {
    public String name;
    public Style[] style;
    public static class Style
    {
    	int part, colorno, itemno, product, intensity;
        int[][] color;
        int howto; 
    }
}
