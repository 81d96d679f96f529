// Stand-in for the OPPO log SDK (com.oplus.log.core): the log appender's settings, named c_2 as the code names it.
package com.oplus.log.core;

public class c_2 {
}
