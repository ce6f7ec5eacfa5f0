// Stand-in for the Facebook SDK's LoginResult (never made here: nobody signs in).
package com.facebook.login;

public class LoginResult {
}
