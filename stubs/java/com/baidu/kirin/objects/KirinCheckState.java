// Stand-in for Baidu kirin's result of an update check.
package com.baidu.kirin.objects;

public enum KirinCheckState {
	ALREADY_UP_TO_DATE
}
