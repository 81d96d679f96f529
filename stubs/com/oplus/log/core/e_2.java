// Stand-in for the OPPO log SDK (com.oplus.log.core): the log writer, named e_2 as the code names it, with its listener b_2.
package com.oplus.log.core;

public class e_2 {
    public interface b_2 {
    }
}
