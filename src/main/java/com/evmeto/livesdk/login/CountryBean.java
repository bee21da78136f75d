/*
 * One row of the country table: its name and its mobile prefix.
 */
package com.evmeto.livesdk.login;

import java.io.Serializable;

public class CountryBean implements Serializable {
    public String country;
    public String mobile_prefix;
}
