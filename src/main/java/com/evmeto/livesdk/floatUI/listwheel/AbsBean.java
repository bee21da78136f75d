/*
 * Empty Serializable base type that AbsItem's bean parameter must extend.
 */
package com.evmeto.livesdk.floatUI.listwheel;

import java.io.Serializable;

public abstract class AbsBean implements Serializable {
}
