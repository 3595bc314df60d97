/*
 * One static int shared app-wide; it reads zero until assigned.
 */
package com.bralelio.code.two.containers;

public class ValuesContainer
{
    public static int MAIN_BOTTOM_POS;
}
