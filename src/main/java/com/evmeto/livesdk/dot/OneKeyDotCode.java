/*
 * Declares event code strings for the one-key room feature as interface constants. Java makes
 * these implicitly public, static and final, so each is a compile-time constant inlined wherever
 * it is read. Each constant name repeats the digits of its value, with underscores in place of the
 * dots.
 */
package com.evmeto.livesdk.dot;

/**
 * 一键房间打点类型
 */
public interface OneKeyDotCode {


    /**
     * A name and its value must change together; renaming only one leaves the name pointing at a
     * different code.
     */
    String dotCode00604_1_1 = "150J00604.1.1";

    String dotCode00605_1_1 = "150J00605.1.1";


    String dotCode007_3_1 = "150J007.3.1";

    String dotCode001_3_1 = "150J001.3.1";

    String dotCode00101_1_1 = "150J00101.1.1";

    String dotCode00102_1_1 = "150J00102.1.1";

    String dotCode00103_1_1 = "150J00103.1.1";

    String dotCode00104_1_1 = "150J00104.1.1";


    String dotCode00105_2_1 = "150J00105.2.1";


    String dotCode002_3_1 = "150J002.3.1";

    String dotCode00201_1_1 = "150J00201.1.1";

    String dotCode00202_1_1 = "150J00202.1.1";

    String dotCode00203_1_1 = "150J00203.1.1";

    String dotCode00204_1_1 = "150J00204.1.1";


    String dotCode00205_1_1 = "150J00205.1.1";

    String dotCode003_3_1 = "150J003.3.1";


    String dotCode00301_1_1 = "150J00301.1.1";


    String dotCode00302_1_1 = "150J00302.1.1";


    String dotCode00303_1_1 = "150J00303.1.1";

    String dotCode004_3_1 = "150J004.3.1";


    String dotCode00401_1_1 = "150J00401.1.1";


    String dotCode00402_3_1 = "150J00402.3.1";


    String dotCode005_2_1 = "150J005.2.1";

    String dotCode00501_1_1 = "150J00501.1.1";


    String dotCode00502_1_1 = "150J00502.1.1";


    String dotCode006_3_1 = "150J006.3.1";


    String dotCode00601_1_1 = "150J00601.1.1";


    String dotCode00602_1_1 = "150J00602.1.1";


    String dotCode00603_1_1 = "150J00603.1.1";

}
