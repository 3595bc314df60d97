/*
 * Message with its text, a numeric type and the sending User.
 */
package com.bralelio.code.two.items;

public class Message {

   public String msgValue;
    public int messageType;
    public User sender;

}
