/*
 * Event holding a new password string, which setPass can replace after construction.
 */
package com.pridevo.telekomwifi.events;

public class EvetnChangePass {

    private String pass;

    public void  setPass(String password){this.pass = password;}
    public String getPass(){return  pass;}
    public EvetnChangePass(String newpass){
        this.pass = newpass;
    }
}
