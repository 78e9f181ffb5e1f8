/*
 * Holds integer id arrays and integer index constants as static members of an abstract class that
 * has no methods and needs no instance. A reader takes one array and then uses an index constant
 * to pick a single entry, so an index only means something against an array with more entries than
 * its value. Most index constants are compile-time constants set where they are declared. Twenty
 * of them, ATTR_H3 through ATTR_Z3, and every array are assigned once in the static initializer,
 * which runs when the class is first initialized. Values repeat freely, because each index counts
 * positions within one array only.
 */
package app.resources2;

/**
 * Attribute id arrays for styled views and the index constants into them.
 */
public abstract class StyleableIds {

    /**
     * These twenty index fields are blank finals whose values are set only in the static
     * initializer. That means they are not constant expressions. Other classes read them from this
     * class at run time instead of copying their values in when they compile, and they cannot be
     * used as case labels in a switch. The constants declared with inline values further down
     * behave the other way on both points.
     */
    public static final int ATTR_H3;
    public static final int ATTR_I3;
    public static final int ATTR_J1;
    public static final int ATTR_K1;
    public static final int ATTR_K3;
    public static final int ATTR_L3;
    /**
     * The static initializer gives this group only the values 0, 1 and 2. Any one of them
     * therefore stays in range for an array of three or more entries, such as STYLEABLE_v, and may
     * fail against a one-entry array such as STYLEABLE_b.
     */
    public static final int ATTR_N1;
    public static final int ATTR_N7;
    public static final int ATTR_O3;
    public static final int ATTR_O7;
    public static final int ATTR_P3;
    public static final int ATTR_P7;
    public static final int ATTR_Q3;
    public static final int ATTR_S1;
    public static final int ATTR_S3;
    public static final int ATTR_T3;
    public static final int ATTR_U3;
    public static final int ATTR_X3;
    public static final int ATTR_Y3;
    public static final int ATTR_Z3;
    /**
     * ATTR_H through ATTR_O run from 1 to 8 in steps of one. Each is a compile-time constant, so a
     * class that reads one gets the value copied in when that class is compiled. Changing a value
     * here reaches that class only after it is recompiled as well.
     */
    public static final int ATTR_H = 1;
    public static final int ATTR_I = 2;
    public static final int ATTR_J = 3;
    public static final int ATTR_K = 4;
    public static final int ATTR_L = 5;
    public static final int ATTR_M = 6;
    public static final int ATTR_N = 7;
    public static final int ATTR_O = 8;
    /**
     * ATTR_S through ATTR_Z hold 0 to 7, so ATTR_T and ATTR_H both equal 1. Equal values do not
     * make two names interchangeable: each is an offset that only has meaning against the array it
     * is used with.
     */
    public static final int ATTR_S = 0;
    public static final int ATTR_T = 1;
    public static final int ATTR_U = 2;
    public static final int ATTR_V = 3;
    public static final int ATTR_W = 4;
    public static final int ATTR_X = 5;
    public static final int ATTR_Y = 6;
    public static final int ATTR_Z = 7;
    /**
     * The suffix-0 names, together with ATTR_w0 to ATTR_z0 and ATTR_a1 to ATTR_k1, make one run.
     * It goes ATTR_w0 = 0, ATTR_z0 = 3, ATTR_A0 = 4, up to ATTR_Z0 = 29, then ATTR_a1 = 30 up to
     * ATTR_k1 = 41. In that run ATTR_h1 = 37 is followed by ATTR_i1 = 39, so no name in the run
     * points at position 38.
     */
    public static final int ATTR_A0 = 4;
    /**
     * The suffix-2 run starts at ATTR_A2 = 2 and rises by one up to ATTR_O2 = 16. It then jumps to
     * ATTR_P2 = 19, so positions 17 and 18 of the array it indexes have no name here.
     */
    public static final int ATTR_A2 = 2;
    public static final int ATTR_A3 = 7;
    /**
     * The suffix-4 run continues from ATTR_p4 = 1 through ATTR_z4 = 11 into ATTR_A4 = 12 and on to
     * ATTR_Q4 = 28. It then skips to ATTR_R4 = 31, leaving positions 29 and 30 unnamed in that
     * run.
     */
    public static final int ATTR_A4 = 12;
    public static final int ATTR_A5 = 2;
    public static final int ATTR_A6 = 8;
    /**
     * The suffix-7 series starts in lowercase with ATTR_a7 = 34 and ends at ATTR_L7 = 73, the
     * largest index value declared in the class. Using ATTR_L7 needs an array of at least 74
     * entries. Against a shorter array, reading that position throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTR_A7 = 60;
    public static final int ATTR_B0 = 5;
    public static final int ATTR_B2 = 3;
    public static final int ATTR_B3 = 8;
    public static final int ATTR_B4 = 13;
    public static final int ATTR_B5 = 3;
    public static final int ATTR_B6 = 9;
    /**
     * After ATTR_B7 = 61 the next value is ATTR_C7 = 64, so positions 62 and 63 of that series
     * have no constant.
     */
    public static final int ATTR_B7 = 61;
    /**
     * The uppercase and lowercase suffix-0 names overlap in value: ATTR_C0 = 6 while ATTR_c0 = 10.
     * Case alone separates them, so a wrong-case name compiles without error and silently reads
     * another position.
     */
    public static final int ATTR_C0 = 6;
    public static final int ATTR_C2 = 4;
    public static final int ATTR_C3 = 9;
    public static final int ATTR_C4 = 14;
    /**
     * ATTR_A5 through ATTR_E5 hold 2 to 6. ATTR_I5 through ATTR_R5 restart at 0 and reach 9, so
     * those two groups address different positions even where a letter matches.
     */
    public static final int ATTR_C5 = 4;
    /**
     * The suffix-6 names climb from ATTR_A6 = 8 to ATTR_Z6 = 33, continuing the lowercase ATTR_s6
     * = 0 to ATTR_z6 = 7 run without a gap. The separate run from ATTR_c6 = 0 to ATTR_o6 = 14
     * skips 11 and 13.
     */
    public static final int ATTR_C6 = 10;
    public static final int ATTR_C7 = 64;
    public static final int ATTR_D0 = 7;
    public static final int ATTR_D2 = 5;
    public static final int ATTR_D3 = 10;
    public static final int ATTR_D4 = 15;
    public static final int ATTR_D5 = 5;
    public static final int ATTR_D6 = 11;
    public static final int ATTR_D7 = 65;
    public static final int ATTR_E0 = 8;
    public static final int ATTR_E2 = 6;
    public static final int ATTR_E4 = 16;
    public static final int ATTR_E5 = 6;
    public static final int ATTR_E6 = 12;
    public static final int ATTR_E7 = 66;
    public static final int ATTR_F0 = 9;
    public static final int ATTR_F2 = 7;
    public static final int ATTR_F4 = 17;
    public static final int ATTR_F6 = 13;
    public static final int ATTR_F7 = 67;
    public static final int ATTR_G0 = 10;
    public static final int ATTR_G2 = 8;
    public static final int ATTR_G4 = 18;
    public static final int ATTR_G6 = 14;
    public static final int ATTR_G7 = 68;
    public static final int ATTR_H0 = 11;
    public static final int ATTR_H2 = 9;
    public static final int ATTR_H4 = 19;
    public static final int ATTR_H6 = 15;
    public static final int ATTR_H7 = 69;
    public static final int ATTR_I0 = 12;
    public static final int ATTR_I2 = 10;
    public static final int ATTR_I4 = 20;
    /**
     * ATTR_I5 = 0 marks the start of a second suffix-5 run, separate from the one that begins at
     * ATTR_A5 = 2.
     */
    public static final int ATTR_I5 = 0;
    public static final int ATTR_I6 = 16;
    public static final int ATTR_I7 = 70;
    public static final int ATTR_J0 = 13;
    public static final int ATTR_J2 = 11;
    public static final int ATTR_J4 = 21;
    public static final int ATTR_J5 = 1;
    public static final int ATTR_J6 = 17;
    public static final int ATTR_J7 = 71;
    public static final int ATTR_K0 = 14;
    public static final int ATTR_K2 = 12;
    public static final int ATTR_K4 = 22;
    public static final int ATTR_K5 = 2;
    public static final int ATTR_K6 = 18;
    public static final int ATTR_K7 = 72;
    public static final int ATTR_L0 = 15;
    public static final int ATTR_L2 = 13;
    public static final int ATTR_L4 = 23;
    public static final int ATTR_L5 = 3;
    public static final int ATTR_L6 = 19;
    public static final int ATTR_L7 = 73;
    public static final int ATTR_M0 = 16;
    public static final int ATTR_M2 = 14;
    public static final int ATTR_M4 = 24;
    public static final int ATTR_M5 = 4;
    public static final int ATTR_M6 = 20;
    public static final int ATTR_N0 = 17;
    public static final int ATTR_N2 = 15;
    public static final int ATTR_N4 = 25;
    public static final int ATTR_N5 = 5;
    public static final int ATTR_N6 = 21;
    public static final int ATTR_O0 = 18;
    public static final int ATTR_O2 = 16;
    public static final int ATTR_O4 = 26;
    public static final int ATTR_O5 = 6;
    public static final int ATTR_O6 = 22;
    public static final int ATTR_P0 = 19;
    /**
     * ATTR_P2 and ATTR_P0 both equal 19, and ATTR_Q2/ATTR_Q0 and ATTR_R2/ATTR_R0 match the same
     * way. These are the only suffix-2 and suffix-0 pairs with the same letter that agree.
     */
    public static final int ATTR_P2 = 19;
    public static final int ATTR_P4 = 27;
    public static final int ATTR_P5 = 7;
    public static final int ATTR_P6 = 23;
    public static final int ATTR_Q0 = 20;
    public static final int ATTR_Q2 = 20;
    public static final int ATTR_Q4 = 28;
    public static final int ATTR_Q5 = 8;
    public static final int ATTR_Q6 = 24;
    public static final int ATTR_R0 = 21;
    public static final int ATTR_R2 = 21;
    /**
     * ATTR_R4 = 31 is where the suffix-4 run resumes after skipping 29 and 30. ATTR_V4 = 35 ends
     * the run.
     */
    public static final int ATTR_R4 = 31;
    public static final int ATTR_R5 = 9;
    public static final int ATTR_R6 = 25;
    public static final int ATTR_S0 = 22;
    public static final int ATTR_S4 = 32;
    public static final int ATTR_S6 = 26;
    public static final int ATTR_T0 = 23;
    /**
     * ATTR_T1 = 1 and ATTR_U1 = 2, together with ATTR_o1 = 0 through ATTR_t1 = 2, are small
     * offsets. They sit apart from the suffix-1 names ATTR_a1 to ATTR_k1, which hold 30 to 41.
     */
    public static final int ATTR_T1 = 1;
    public static final int ATTR_T2 = 0;
    public static final int ATTR_T4 = 33;
    public static final int ATTR_T6 = 27;
    public static final int ATTR_U0 = 24;
    public static final int ATTR_U1 = 2;
    public static final int ATTR_U2 = 1;
    public static final int ATTR_U4 = 34;
    public static final int ATTR_U6 = 28;
    public static final int ATTR_V0 = 25;
    public static final int ATTR_V2 = 2;
    public static final int ATTR_V4 = 35;
    public static final int ATTR_V6 = 29;
    public static final int ATTR_W0 = 26;
    public static final int ATTR_W2 = 3;
    public static final int ATTR_W6 = 30;
    public static final int ATTR_X0 = 27;
    public static final int ATTR_X6 = 31;
    public static final int ATTR_Y0 = 28;
    public static final int ATTR_Y2 = 1;
    public static final int ATTR_Y6 = 32;
    public static final int ATTR_Z0 = 29;
    public static final int ATTR_Z2 = 2;
    public static final int ATTR_Z6 = 33;
    /**
     * ATTR_a0 through ATTR_n0 hold 8 to 21, and then ATTR_o0 jumps to 23. So within that lowercase
     * run, position 22 has no name.
     */
    public static final int ATTR_a0 = 8;
    public static final int ATTR_a1 = 30;
    /**
     * The suffix-3 names form several short runs that restart at 0 or 3. ATTR_a3 to ATTR_c3 hold 3
     * to 5 and ATTR_d3 jumps to 7. ATTR_i3 to ATTR_r3 hold 0 to 9. ATTR_u3 to ATTR_y3 hold 0 to 4,
     * with ATTR_z3 = 6 skipping 5.
     */
    public static final int ATTR_a3 = 3;
    public static final int ATTR_a4 = 3;
    public static final int ATTR_a7 = 34;
    public static final int ATTR_b0 = 9;
    public static final int ATTR_b1 = 31;
    public static final int ATTR_b3 = 4;
    public static final int ATTR_b4 = 4;
    public static final int ATTR_b7 = 35;
    public static final int ATTR_c0 = 10;
    public static final int ATTR_c1 = 32;
    public static final int ATTR_c3 = 5;
    public static final int ATTR_c5 = 0;
    public static final int ATTR_c6 = 0;
    public static final int ATTR_c7 = 36;
    public static final int ATTR_d0 = 11;
    public static final int ATTR_d1 = 33;
    public static final int ATTR_d3 = 7;
    public static final int ATTR_d6 = 1;
    public static final int ATTR_d7 = 37;
    public static final int ATTR_e0 = 12;
    public static final int ATTR_e1 = 34;
    public static final int ATTR_e3 = 8;
    public static final int ATTR_e6 = 2;
    public static final int ATTR_e7 = 38;
    public static final int ATTR_f0 = 13;
    public static final int ATTR_f1 = 35;
    public static final int ATTR_f3 = 9;
    public static final int ATTR_f6 = 3;
    public static final int ATTR_f7 = 39;
    public static final int ATTR_g0 = 14;
    public static final int ATTR_g1 = 36;
    public static final int ATTR_g3 = 10;
    public static final int ATTR_g5 = 0;
    public static final int ATTR_g6 = 4;
    public static final int ATTR_g7 = 40;
    public static final int ATTR_h0 = 15;
    public static final int ATTR_h1 = 37;
    public static final int ATTR_h6 = 5;
    public static final int ATTR_h7 = 41;
    public static final int ATTR_i0 = 16;
    public static final int ATTR_i1 = 39;
    public static final int ATTR_i3 = 0;
    public static final int ATTR_i5 = 0;
    public static final int ATTR_i6 = 6;
    public static final int ATTR_i7 = 42;
    public static final int ATTR_j0 = 17;
    public static final int ATTR_j1 = 40;
    public static final int ATTR_j3 = 1;
    public static final int ATTR_j6 = 7;
    public static final int ATTR_j7 = 43;
    public static final int ATTR_k0 = 18;
    public static final int ATTR_k1 = 41;
    public static final int ATTR_k2 = 0;
    public static final int ATTR_k3 = 2;
    public static final int ATTR_k5 = 0;
    public static final int ATTR_k6 = 8;
    public static final int ATTR_k7 = 44;
    /**
     * ATTR_l through ATTR_t hold 0 to 8 and ATTR_w through ATTR_y restart at 0. The single-letter
     * names give no hint of the array they belong with, so check each use against that array's
     * length.
     */
    public static final int ATTR_l = 0;
    public static final int ATTR_l0 = 19;
    public static final int ATTR_l2 = 1;
    public static final int ATTR_l3 = 3;
    public static final int ATTR_l6 = 9;
    public static final int ATTR_l7 = 45;
    public static final int ATTR_m = 1;
    public static final int ATTR_m0 = 20;
    public static final int ATTR_m3 = 4;
    public static final int ATTR_m6 = 10;
    public static final int ATTR_m7 = 46;
    public static final int ATTR_n = 2;
    public static final int ATTR_n0 = 21;
    public static final int ATTR_n3 = 5;
    /**
     * ATTR_n6 = 12 follows ATTR_m6 = 10, and ATTR_o6 = 14 follows it. Positions 11 and 13 have no
     * name in that run.
     */
    public static final int ATTR_n6 = 12;
    public static final int ATTR_n7 = 47;
    public static final int ATTR_o = 3;
    public static final int ATTR_o0 = 23;
    public static final int ATTR_o1 = 0;
    public static final int ATTR_o3 = 6;
    public static final int ATTR_o5 = 0;
    public static final int ATTR_o6 = 14;
    public static final int ATTR_o7 = 48;
    public static final int ATTR_p = 4;
    public static final int ATTR_p1 = 1;
    public static final int ATTR_p3 = 7;
    public static final int ATTR_p4 = 1;
    public static final int ATTR_p5 = 1;
    public static final int ATTR_p7 = 49;
    public static final int ATTR_q = 5;
    public static final int ATTR_q2 = 0;
    public static final int ATTR_q3 = 8;
    public static final int ATTR_q4 = 2;
    public static final int ATTR_q5 = 2;
    public static final int ATTR_q6 = 0;
    public static final int ATTR_q7 = 50;
    public static final int ATTR_r = 6;
    public static final int ATTR_r1 = 0;
    public static final int ATTR_r2 = 1;
    public static final int ATTR_r3 = 9;
    public static final int ATTR_r4 = 3;
    public static final int ATTR_r5 = 3;
    public static final int ATTR_r7 = 51;
    public static final int ATTR_s = 7;
    public static final int ATTR_s1 = 1;
    public static final int ATTR_s2 = 2;
    public static final int ATTR_s4 = 4;
    public static final int ATTR_s5 = 4;
    public static final int ATTR_s6 = 0;
    public static final int ATTR_s7 = 52;
    public static final int ATTR_t = 8;
    /**
     * ATTR_t0 and ATTR_w0 both hold 0, as do many other names here. An index of 0 is in range for
     * any array with at least one entry, but it throws on the empty arrays STYLEABLE_d and
     * STYLEABLE_z.
     */
    public static final int ATTR_t0 = 0;
    public static final int ATTR_t1 = 2;
    public static final int ATTR_t2 = 3;
    public static final int ATTR_t4 = 5;
    public static final int ATTR_t5 = 5;
    public static final int ATTR_t6 = 1;
    public static final int ATTR_t7 = 53;
    public static final int ATTR_u2 = 4;
    public static final int ATTR_u3 = 0;
    public static final int ATTR_u4 = 6;
    public static final int ATTR_u5 = 6;
    public static final int ATTR_u6 = 2;
    public static final int ATTR_u7 = 54;
    public static final int ATTR_v2 = 5;
    public static final int ATTR_v3 = 1;
    public static final int ATTR_v4 = 7;
    public static final int ATTR_v5 = 7;
    public static final int ATTR_v6 = 3;
    public static final int ATTR_v7 = 55;
    public static final int ATTR_w = 0;
    public static final int ATTR_w0 = 0;
    public static final int ATTR_w2 = 6;
    public static final int ATTR_w3 = 2;
    public static final int ATTR_w4 = 8;
    public static final int ATTR_w5 = 8;
    public static final int ATTR_w6 = 4;
    public static final int ATTR_w7 = 56;
    public static final int ATTR_x = 1;
    public static final int ATTR_x0 = 1;
    public static final int ATTR_x3 = 3;
    public static final int ATTR_x4 = 9;
    public static final int ATTR_x5 = 9;
    public static final int ATTR_x6 = 5;
    public static final int ATTR_x7 = 57;
    public static final int ATTR_y = 2;
    public static final int ATTR_y0 = 2;
    public static final int ATTR_y2 = 0;
    public static final int ATTR_y3 = 4;
    public static final int ATTR_y4 = 10;
    public static final int ATTR_y6 = 6;
    public static final int ATTR_y7 = 58;
    public static final int ATTR_z0 = 3;
    public static final int ATTR_z2 = 1;
    public static final int ATTR_z3 = 6;
    public static final int ATTR_z4 = 11;
    public static final int ATTR_z6 = 7;
    public static final int ATTR_z7 = 59;
    /**
     * Each array field is final only as a reference. The field always names the one array built in
     * the static initializer, but the elements inside it can still be assigned. Every reader
     * shares that single instance, so any write to an element would be seen by all of them.
     */
    public static final int[] STYLEABLE_A;
    public static final int[] STYLEABLE_A1;
    public static final int[] STYLEABLE_B;
    public static final int[] STYLEABLE_B1;
    public static final int[] STYLEABLE_C;
    public static final int[] STYLEABLE_C1;
    public static final int[] STYLEABLE_D;
    public static final int[] STYLEABLE_D1;
    public static final int[] STYLEABLE_E;
    public static final int[] STYLEABLE_E1;
    public static final int[] STYLEABLE_E3;
    public static final int[] STYLEABLE_F;
    public static final int[] STYLEABLE_F1;
    public static final int[] STYLEABLE_F3;
    public static final int[] STYLEABLE_F5;
    public static final int[] STYLEABLE_G;
    public static final int[] STYLEABLE_G1;
    public static final int[] STYLEABLE_G3;
    public static final int[] STYLEABLE_G5;
    public static final int[] STYLEABLE_H1;
    public static final int[] STYLEABLE_H5;
    public static final int[] STYLEABLE_I1;
    public static final int[] STYLEABLE_J3;
    public static final int[] STYLEABLE_L1;
    public static final int[] STYLEABLE_M1;
    public static final int[] STYLEABLE_M3;
    public static final int[] STYLEABLE_M7;
    public static final int[] STYLEABLE_N3;
    public static final int[] STYLEABLE_O1;
    public static final int[] STYLEABLE_P;
    public static final int[] STYLEABLE_P1;
    public static final int[] STYLEABLE_Q;
    public static final int[] STYLEABLE_Q1;
    public static final int[] STYLEABLE_Q7;
    public static final int[] STYLEABLE_R;
    public static final int[] STYLEABLE_R1;
    public static final int[] STYLEABLE_R3;
    public static final int[] STYLEABLE_R7;
    public static final int[] STYLEABLE_S2;
    public static final int[] STYLEABLE_S5;
    public static final int[] STYLEABLE_S7;
    public static final int[] STYLEABLE_T5;
    public static final int[] STYLEABLE_T7;
    public static final int[] STYLEABLE_U5;
    public static final int[] STYLEABLE_U7;
    public static final int[] STYLEABLE_V1;
    public static final int[] STYLEABLE_V3;
    public static final int[] STYLEABLE_V5;
    public static final int[] STYLEABLE_V7;
    public static final int[] STYLEABLE_W1;
    public static final int[] STYLEABLE_W3;
    public static final int[] STYLEABLE_W4;
    public static final int[] STYLEABLE_W5;
    public static final int[] STYLEABLE_W7;
    public static final int[] STYLEABLE_X1;
    public static final int[] STYLEABLE_X2;
    public static final int[] STYLEABLE_X4;
    public static final int[] STYLEABLE_X5;
    public static final int[] STYLEABLE_X7;
    public static final int[] STYLEABLE_Y1;
    public static final int[] STYLEABLE_Y4;
    public static final int[] STYLEABLE_Y5;
    public static final int[] STYLEABLE_Y7;
    public static final int[] STYLEABLE_Z1;
    public static final int[] STYLEABLE_Z4;
    public static final int[] STYLEABLE_Z5;
    public static final int[] STYLEABLE_a;
    public static final int[] STYLEABLE_a2;
    public static final int[] STYLEABLE_a5;
    public static final int[] STYLEABLE_a6;
    public static final int[] STYLEABLE_b;
    public static final int[] STYLEABLE_b2;
    public static final int[] STYLEABLE_b5;
    public static final int[] STYLEABLE_b6;
    public static final int[] STYLEABLE_c;
    public static final int[] STYLEABLE_c2;
    public static final int[] STYLEABLE_c4;
    public static final int[] STYLEABLE_d;
    public static final int[] STYLEABLE_d2;
    public static final int[] STYLEABLE_d4;
    public static final int[] STYLEABLE_d5;
    public static final int[] STYLEABLE_e;
    public static final int[] STYLEABLE_e2;
    public static final int[] STYLEABLE_e4;
    public static final int[] STYLEABLE_e5;
    public static final int[] STYLEABLE_f;
    public static final int[] STYLEABLE_f2;
    public static final int[] STYLEABLE_f4;
    public static final int[] STYLEABLE_f5;
    public static final int[] STYLEABLE_g;
    public static final int[] STYLEABLE_g2;
    public static final int[] STYLEABLE_g4;
    public static final int[] STYLEABLE_h;
    public static final int[] STYLEABLE_h2;
    public static final int[] STYLEABLE_h3;
    public static final int[] STYLEABLE_h4;
    public static final int[] STYLEABLE_h5;
    public static final int[] STYLEABLE_i;
    public static final int[] STYLEABLE_i2;
    public static final int[] STYLEABLE_i4;
    public static final int[] STYLEABLE_j;
    public static final int[] STYLEABLE_j2;
    public static final int[] STYLEABLE_j4;
    public static final int[] STYLEABLE_j5;
    public static final int[] STYLEABLE_k;
    public static final int[] STYLEABLE_k4;
    public static final int[] STYLEABLE_l1;
    public static final int[] STYLEABLE_l4;
    public static final int[] STYLEABLE_l5;
    public static final int[] STYLEABLE_m1;
    public static final int[] STYLEABLE_m2;
    public static final int[] STYLEABLE_m4;
    public static final int[] STYLEABLE_m5;
    public static final int[] STYLEABLE_n1;
    public static final int[] STYLEABLE_n2;
    public static final int[] STYLEABLE_n4;
    public static final int[] STYLEABLE_n5;
    public static final int[] STYLEABLE_o2;
    public static final int[] STYLEABLE_o4;
    public static final int[] STYLEABLE_p0;
    public static final int[] STYLEABLE_p2;
    public static final int[] STYLEABLE_p6;
    public static final int[] STYLEABLE_q0;
    public static final int[] STYLEABLE_q1;
    public static final int[] STYLEABLE_r0;
    public static final int[] STYLEABLE_r6;
    public static final int[] STYLEABLE_s0;
    public static final int[] STYLEABLE_s3;
    public static final int[] STYLEABLE_t3;
    public static final int[] STYLEABLE_u;
    public static final int[] STYLEABLE_u0;
    public static final int[] STYLEABLE_u1;
    public static final int[] STYLEABLE_v;
    public static final int[] STYLEABLE_v0;
    public static final int[] STYLEABLE_v1;
    public static final int[] STYLEABLE_w1;
    public static final int[] STYLEABLE_x1;
    public static final int[] STYLEABLE_x2;
    public static final int[] STYLEABLE_y1;
    public static final int[] STYLEABLE_y5;
    public static final int[] STYLEABLE_z;
    public static final int[] STYLEABLE_z1;
    public static final int[] STYLEABLE_z5;

    static {
        // The static initializer must assign each of the twenty blank-final index fields and every
        // array field exactly once. Leaving one out or assigning one twice is a compile error
        // under the definite-assignment rules for finals. Every statement stores only literals and
        // never reads another field, so reordering the statements changes no value.
        ATTR_H3 = 0;
        ATTR_I3 = 1;
        ATTR_J1 = 0;
        ATTR_K1 = 1;
        ATTR_K3 = 0;
        ATTR_L3 = 1;
        ATTR_N1 = 0;
        ATTR_N7 = 0;
        ATTR_O3 = 0;
        ATTR_O7 = 1;
        ATTR_P3 = 1;
        ATTR_P7 = 2;
        ATTR_Q3 = 2;
        ATTR_S1 = 0;
        ATTR_S3 = 0;
        ATTR_T3 = 1;
        ATTR_U3 = 2;
        ATTR_X3 = 0;
        ATTR_Y3 = 1;
        ATTR_Z3 = 2;
        // STYLEABLE_a has 29 entries, so the valid indices are 0 to 28. Its values appear in
        // ascending order. Index 0 gives 2130903121 and index 28 gives 2130904307.
        STYLEABLE_a = new int[]{2130903121, 2130903128, 2130903129, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374,
                2130903375, 2130903416, 2130903444, 2130903445, 2130903479, 2130903609, 2130903617, 2130903623,
                2130903624, 2130903628, 2130903648, 2130903672, 2130903801, 2130903935, 2130903990, 2130904011,
                2130904012, 2130904148, 2130904152, 2130904293, 2130904307};
        // A one-entry array, where only index 0 is valid. Reading index 1, the value of ATTR_T,
        // from it throws ArrayIndexOutOfBoundsException.
        STYLEABLE_b = new int[]{16842931};
        // The value 16843071 is also index 0 of STYLEABLE_r0 and index 11 of STYLEABLE_y1. The
        // same id sits at a different position in each array, so an index taken from one array
        // cannot be reused with another.
        STYLEABLE_c = new int[]{16843071};
        // An empty array: its length is 0, a loop over it runs zero times, and every index throws.
        // It is a separate object from the empty STYLEABLE_z, so comparing the two with == is
        // false even though Arrays.equals returns true.
        STYLEABLE_d = new int[0];
        // STYLEABLE_e has six entries. Its first two values match indices 0 and 1 of STYLEABLE_a,
        // but from index 2 onward the two arrays differ (2130903285 here, 2130903129 there).
        STYLEABLE_e = new int[]{2130903121, 2130903128, 2130903285, 2130903609, 2130904152, 2130904307};
        // A two-entry array: index 0 gives 2130903512, index 1 gives 2130903654, and index 2
        // throws.
        STYLEABLE_f = new int[]{2130903512, 2130903654};
        STYLEABLE_g = new int[]{16842994, 2130903197, 2130903200, 2130903789, 2130903790, 2130903929, 2130904087, 2130904095};
        // STYLEABLE_h holds exactly the same six values, in the same order, as STYLEABLE_U5. They
        // are still two arrays, so a change to an element of one does not reach the other.
        STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        STYLEABLE_i = new int[]{16842960, 16843161};
        // The value 16843161 is index 1 of STYLEABLE_i, index 0 here, and the only entry of
        // STYLEABLE_V5. This is another case where the same id needs a different index in each
        // array.
        STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
        // Nine entries: three smaller values followed by six larger ones. Valid indices run from 0
        // to 8.
        STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130903479, 2130903513, 2130903778, 2130903779, 2130903780,
                2130904138};
        STYLEABLE_u = new int[]{2130904129, 2130904130, 2130904134, 2130904135};
        STYLEABLE_v = new int[]{2130903774, 2130903775, 2130903776};
        // The second empty array. Any index read on it throws ArrayIndexOutOfBoundsException, and
        // its length is 0.
        STYLEABLE_z = new int[0];
        STYLEABLE_A = new int[]{16843033, 2130904118, 2130904290, 2130904291};
        STYLEABLE_B = new int[]{16843074, 2130904284, 2130904285, 2130904286};
        STYLEABLE_C = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // STYLEABLE_D has 22 entries, so the valid indices are 0 to 21. Only index 0 holds a
        // smaller value (16842804), and that value also opens STYLEABLE_C.
        STYLEABLE_D = new int[]{16842804, 2130903114, 2130903115, 2130903116, 2130903117, 2130903118, 2130903457, 2130903458,
                2130903459, 2130903460, 2130903462, 2130903463, 2130903464, 2130903465, 2130903483, 2130903547,
                2130903583, 2130903592, 2130903703, 2130903782, 2130904202, 2130904257};
        // STYLEABLE_E has 127 entries, so the valid indices are 0 to 126, and even the largest
        // index constant, ATTR_L7 = 73, falls inside it. Index 0 gives 16842839 and index 2 gives
        // 2130903042.
        STYLEABLE_E = new int[]{16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
                2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
                2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
                2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
                2130903073, 2130903074, 2130903080, 2130903087, 2130903088, 2130903089, 2130903090, 2130903112,
                2130903169, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903202, 2130903203,
                2130903231, 2130903242, 2130903298, 2130903299, 2130903300, 2130903302, 2130903303, 2130903304,
                2130903305, 2130903330, 2130903332, 2130903354, 2130903385, 2130903435, 2130903440, 2130903441,
                2130903447, 2130903452, 2130903470, 2130903471, 2130903475, 2130903476, 2130903478, 2130903623,
                2130903642, 2130903785, 2130903786, 2130903787, 2130903788, 2130903791, 2130903792, 2130903793,
                2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903799, 2130903965, 2130903966,
                2130903967, 2130903989, 2130903991, 2130904020, 2130904022, 2130904023, 2130904024, 2130904051,
                2130904057, 2130904059, 2130904060, 2130904106, 2130904107, 2130904164, 2130904225, 2130904227,
                2130904228, 2130904229, 2130904231, 2130904232, 2130904233, 2130904234, 2130904245, 2130904246,
                2130904311, 2130904312, 2130904314, 2130904315, 2130904353, 2130904368, 2130904369, 2130904370,
                2130904372, 2130904373, 2130904374, 2130904375, 2130904376, 2130904377, 2130904378};
        // STYLEABLE_F has 27 entries, with valid indices 0 to 26. Every value in it is from the
        // larger range.
        STYLEABLE_F = new int[]{2130903110, 2130903122, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903138,
                2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146,
                2130903147, 2130903148, 2130903625, 2130903626, 2130903702, 2130903859, 2130903863, 2130903942,
                2130903944, 2130904351, 2130904352};
        STYLEABLE_G = new int[]{16843065, 2130903614, 2130903649, 2130903873, 2130904079, 2130904081, 2130904323, 2130904326,
                2130904331};
        // STYLEABLE_P has 17 entries, so index 16 (2130904034) is the last valid one.
        STYLEABLE_P = new int[]{2130903085, 2130903130, 2130903479, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535,
                2130903536, 2130903537, 2130903618, 2130903868, 2130903934, 2130903957, 2130903959, 2130903960,
                2130904034};
        STYLEABLE_Q = new int[]{16843072, 2130903360, 2130903666, 2130904065, 2130904073};
        // STYLEABLE_R has 24 entries. Its first three values also open STYLEABLE_z5, but index 3
        // holds 2130903130 in both while index 4 matches too and index 5 differs, so the two
        // arrays are not interchangeable beyond that point.
        STYLEABLE_R = new int[]{16843039, 16843040, 16843840, 2130903130, 2130903155, 2130903156, 2130903157, 2130903158,
                2130903159, 2130903161, 2130903162, 2130903163, 2130903164, 2130903600, 2130903806, 2130903807,
                2130903808, 2130903957, 2130903959, 2130903960, 2130903964, 2130904065, 2130904073, 2130904078};
        STYLEABLE_p0 = new int[]{2130903094};
        STYLEABLE_q0 = new int[]{2130904019, 2130904076};
        // STYLEABLE_r0 has 13 entries, indices 0 to 12. It begins with 16843071, which is also the
        // only entry of STYLEABLE_c.
        STYLEABLE_r0 = new int[]{16843071, 16843072, 2130903206, 2130903207, 2130903208, 2130903210, 2130903211, 2130903212,
                2130903376, 2130903377, 2130903379, 2130903380, 2130903382};
        STYLEABLE_s0 = new int[]{2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221,
                2130903222, 2130903223, 2130903224};
        STYLEABLE_u0 = new int[]{16843016, 2130903228, 2130903229, 2130903230};
        // STYLEABLE_v0 has 42 entries, indices 0 to 41. The first seven are from the smaller range
        // and index 7 holds 2130903234.
        STYLEABLE_v0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903234, 2130903235,
                2130903239, 2130903240, 2130903243, 2130903244, 2130903245, 2130903247, 2130903248, 2130903249,
                2130903250, 2130903251, 2130903252, 2130903253, 2130903258, 2130903259, 2130903260, 2130903262,
                2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903284, 2130903498,
                2130903615, 2130903629, 2130903634, 2130904036, 2130904065, 2130904073, 2130904083, 2130904247,
                2130904262};
        STYLEABLE_l1 = new int[]{2130903233, 2130903254, 2130903255, 2130903256, 2130904062, 2130904096, 2130904098};
        STYLEABLE_m1 = new int[]{2130903650, 2130903652, 2130903653};
        STYLEABLE_n1 = new int[]{2130903274, 2130903277};
        STYLEABLE_q1 = new int[]{2130903275, 2130903837, 2130904063};
        // STYLEABLE_u1 has 24 entries and every value is from the larger range, so the valid
        // indices are 0 to 23.
        STYLEABLE_u1 = new int[]{2130903289, 2130903290, 2130903291, 2130903383, 2130903515, 2130903516, 2130903517, 2130903518,
                2130903519, 2130903520, 2130903521, 2130903522, 2130903530, 2130903594, 2130903862, 2130904043,
                2130904045, 2130904139, 2130904293, 2130904295, 2130904296, 2130904303, 2130904306, 2130904310};
        STYLEABLE_v1 = new int[]{2130903712, 2130903713};
        STYLEABLE_w1 = new int[]{16843173, 16843551, 16844359, 2130903095, 2130903698};
        STYLEABLE_x1 = new int[]{16843015, 2130903194, 2130903204, 2130903205};
        // STYLEABLE_y1 starts with 27 values from the smaller range, so index 27 gives 2130903099,
        // the first of the larger ones. Indices 0 to 12 match STYLEABLE_B1, and index 13 is where
        // the two split.
        STYLEABLE_y1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903099, 2130903102,
                2130903150, 2130903151, 2130903152, 2130903226, 2130903365, 2130903366, 2130903456, 2130903563,
                2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569, 2130903570, 2130903571,
                2130903572, 2130903573, 2130903574, 2130903575, 2130903577, 2130903578, 2130903579, 2130903580,
                2130903581, 2130903603, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718, 2130903719,
                2130903720, 2130903721, 2130903722, 2130903723, 2130903724, 2130903725, 2130903726, 2130903727,
                2130903728, 2130903729, 2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735,
                2130903736, 2130903737, 2130903738, 2130903739, 2130903740, 2130903741, 2130903742, 2130903743,
                2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750, 2130903751,
                2130903752, 2130903753, 2130903754, 2130903755, 2130903756, 2130903757, 2130903758, 2130903759,
                2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766, 2130903767, 2130903768,
                2130903769, 2130903772, 2130903777, 2130903923, 2130903924, 2130903973, 2130903981, 2130903987,
                2130904014, 2130904015, 2130904016, 2130904334, 2130904336, 2130904338, 2130904358};
        // STYLEABLE_z1 shares its first value, 16842948, with STYLEABLE_y1. Its second entry is
        // 16842965, where STYLEABLE_y1 has 16842960, so the same index returns different ids from
        // the two arrays from index 1 on.
        STYLEABLE_z1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903150, 2130903151, 2130903152,
                2130903226, 2130903266, 2130903267, 2130903268, 2130903269, 2130903270, 2130903362, 2130903365,
                2130903366, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903569,
                2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903577, 2130903578,
                2130903579, 2130903580, 2130903581, 2130903603, 2130903706, 2130903714, 2130903715, 2130903716,
                2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723, 2130903724,
                2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731, 2130903732,
                2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740,
                2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748,
                2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755, 2130903756,
                2130903757, 2130903758, 2130903759, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765,
                2130903766, 2130903767, 2130903768, 2130903769, 2130903772, 2130903773, 2130903777};
        // A two-entry array: index 0 gives 2130903368 and index 1 gives 2130903986.
        STYLEABLE_A1 = new int[]{2130903368, 2130903986};
        // Up to index 12, STYLEABLE_B1 matches STYLEABLE_y1. Index 13 returns 16843189 here but
        // 16843551 from STYLEABLE_y1, and later entries are shifted too, so no index past 12
        // should be assumed valid for both.
        STYLEABLE_B1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130903099, 2130903102, 2130903150, 2130903151, 2130903152, 2130903226, 2130903361, 2130903365,
                2130903366, 2130903433, 2130903456, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567,
                2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575,
                2130903577, 2130903578, 2130903579, 2130903580, 2130903581, 2130903603, 2130903714, 2130903715,
                2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722, 2130903723,
                2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730, 2130903731,
                2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738, 2130903739, 2130903740,
                2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746, 2130903747, 2130903748,
                2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903756, 2130903757,
                2130903758, 2130903759, 2130903761, 2130903762, 2130903763, 2130903764, 2130903765, 2130903766,
                2130903767, 2130903768, 2130903769, 2130903772, 2130903777, 2130903923, 2130903924, 2130903973,
                2130903981, 2130903987, 2130904016, 2130904336, 2130904338};
        STYLEABLE_C1 = new int[]{2130903697, 2130904137};
        // Seven entries, only the first (16842931) from the smaller range. That value is also the
        // only entry of STYLEABLE_b and index 0 of STYLEABLE_i2 and STYLEABLE_o4.
        STYLEABLE_D1 = new int[]{16842931, 2130903709, 2130903710, 2130903711, 2130903760, 2130903770, 2130903771};
        STYLEABLE_E1 = new int[]{2130903109, 2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903417,
                2130903418, 2130903419, 2130903870};
        STYLEABLE_F1 = new int[]{2130903107, 2130903108, 2130903149, 2130903297, 2130903461, 2130903599, 2130904105, 2130904268};
        // A one-entry array holding 2130903479. The same value is index 1 of STYLEABLE_H1, index 4
        // of STYLEABLE_L1 and index 2 of STYLEABLE_P, which shows that an id's position depends on
        // which array holds it.
        STYLEABLE_G1 = new int[]{2130903479};
        STYLEABLE_H1 = new int[]{2130903288, 2130903479, 2130903523, 2130903524, 2130903615, 2130904083, 2130904088};
        // STYLEABLE_I1 and STYLEABLE_M1 share index 0 (2130903153). Index 1 exists only here.
        STYLEABLE_I1 = new int[]{2130903153, 2130903154};
        STYLEABLE_L1 = new int[]{16842766, 2130903130, 2130903131, 2130903168, 2130903479, 2130903498, 2130903538, 2130903539,
                2130903615, 2130903627, 2130903861, 2130904007, 2130904036, 2130904065, 2130904073, 2130904083,
                2130904346};
        STYLEABLE_M1 = new int[]{2130903153};
        STYLEABLE_O1 = new int[]{2130903683, 2130903783};
        // Seven consecutive values from 2130903584 to 2130903590. Index i returns 2130903584 plus
        // i, for i from 0 to 6.
        STYLEABLE_P1 = new int[]{2130903584, 2130903585, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590};
        STYLEABLE_Q1 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903582, 2130903591, 2130903592, 2130903593,
                2130904343};
        STYLEABLE_R1 = new int[]{16843017, 16843264, 2130903596};
        // STYLEABLE_W1 is this array without its middle entry. Index 1 gives 16842960 here but
        // 16842961 in STYLEABLE_W1, and index 2 exists only here.
        STYLEABLE_V1 = new int[]{16842755, 16842960, 16842961};
        STYLEABLE_W1 = new int[]{16842755, 16842961};
        STYLEABLE_X1 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        STYLEABLE_Y1 = new int[]{16843173, 16844052};
        // STYLEABLE_Z1 has 14 entries and all of them are from the larger range, so the valid
        // indices are 0 to 13.
        STYLEABLE_Z1 = new int[]{2130903097, 2130903165, 2130903187, 2130903384, 2130903405, 2130903643, 2130903644, 2130903645,
                2130903646, 2130903955, 2130904038, 2130904039, 2130904040, 2130904360};
        STYLEABLE_a2 = new int[]{2130903806, 2130903807, 2130903808, 2130903957, 2130903959, 2130903960, 2130903962, 2130903964};
        // STYLEABLE_b2 has 19 entries. Its first twelve values, 16843551 through 16843840, come
        // from the smaller range, so index 12 gives the first larger value, 2130903409.
        STYLEABLE_b2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130903409, 2130903598, 2130903923, 2130903925, 2130904334, 2130904336,
                2130904338};
        // STYLEABLE_c2 and STYLEABLE_e2 each have 21 entries and agree on indices 0 to 15. At
        // index 16, STYLEABLE_c2 gives 2130904362 and STYLEABLE_e2 gives 2130904361. Every later
        // index is offset by one between them, so the two cannot stand in for each other.
        STYLEABLE_c2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130903409, 2130903598, 2130903923, 2130903925, 2130904336, 2130904338, 2130904362,
                2130904363, 2130904364, 2130904365, 2130904366};
        STYLEABLE_d2 = new int[]{2130903409, 2130903456, 2130903598, 2130903695, 2130903925, 2130903973, 2130903975, 2130903976,
                2130903977, 2130903978, 2130904099, 2130904336};
        STYLEABLE_e2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130903409, 2130903598, 2130903923, 2130903925, 2130904336, 2130904338, 2130904361,
                2130904362, 2130904363, 2130904364, 2130904365};
        STYLEABLE_f2 = new int[]{2130903598, 2130903925, 2130903926, 2130903927, 2130903945, 2130903947, 2130903948, 2130904340,
                2130904341, 2130904342, 2130904355, 2130904356, 2130904357};
        // STYLEABLE_g2 begins like STYLEABLE_y1 with 16842948, but its index 1 is 16842996 instead
        // of 16842960. An index valid for one of these long arrays does not name the same id in
        // the other.
        STYLEABLE_g2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130903150, 2130903151, 2130903152, 2130903226, 2130903365, 2130903366, 2130903603, 2130903714,
                2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903720, 2130903721, 2130903722,
                2130903723, 2130903724, 2130903725, 2130903726, 2130903727, 2130903728, 2130903729, 2130903730,
                2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903736, 2130903737, 2130903738,
                2130903739, 2130903740, 2130903741, 2130903742, 2130903743, 2130903744, 2130903745, 2130903746,
                2130903747, 2130903749, 2130903750, 2130903751, 2130903752, 2130903753, 2130903754, 2130903755,
                2130903756, 2130903757, 2130903758, 2130903759, 2130903761, 2130903762, 2130903763, 2130903764,
                2130903765, 2130903766, 2130903767, 2130903768, 2130903769, 2130903772, 2130903777, 2130903860,
                2130903865, 2130903872, 2130903876};
        STYLEABLE_h2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903445, 2130903450, 2130903866, 2130904082};
        STYLEABLE_i2 = new int[]{16842931, 16842996, 16842997, 16843137};
        STYLEABLE_j2 = new int[]{2130903647, 2130903651};
        STYLEABLE_m2 = new int[]{16843436, 16843437};
        STYLEABLE_n2 = new int[]{2130903123, 2130903124, 2130903125, 2130903126, 2130903130};
        // Six consecutive values from 2130903809 to 2130903814. Index i returns 2130903809 plus i.
        STYLEABLE_o2 = new int[]{2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814};
        STYLEABLE_p2 = new int[]{16843296, 16843916, 2130903469, 2130904091, 2130904092, 2130904093, 2130904094};
        // STYLEABLE_x2 has 22 entries, indices 0 to 21, with six smaller values first. Index 6
        // gives 2130903130.
        STYLEABLE_x2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903130, 2130903131, 2130903393,
                2130903479, 2130903628, 2130903630, 2130903631, 2130903632, 2130903635, 2130903636, 2130904036,
                2130904065, 2130904073, 2130904140, 2130904141, 2130904308};
        STYLEABLE_S2 = new int[]{16842766, 2130903232, 2130904062, 2130904098};
        STYLEABLE_X2 = new int[]{16843277, 2130903130, 2130903420, 2130903421, 2130903422, 2130903423, 2130903941, 2130904021,
                2130904379, 2130904380, 2130904381};
        STYLEABLE_h3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903664, 2130903676, 2130903677, 2130903684,
                2130903685, 2130903690};
        STYLEABLE_s3 = new int[]{16843237, 2130903209, 2130903234, 2130903236, 2130903237, 2130903238, 2130903239, 2130904036,
                2130904065, 2130904073, 2130904131, 2130904140, 2130904141};
        STYLEABLE_t3 = new int[]{16843015, 2130903194, 2130903196, 2130903198, 2130903199, 2130903204, 2130903225, 2130903241,
                2130903501, 2130903509, 2130904348};
        STYLEABLE_E3 = new int[]{2130904132, 2130904133};
        STYLEABLE_F3 = new int[]{2130903446, 2130903448, 2130903449, 2130903451, 2130903704};
        // STYLEABLE_G3 has two entries. Both also appear in STYLEABLE_t3, but at indices 7 and 10
        // there rather than 0 and 1.
        STYLEABLE_G3 = new int[]{2130903204, 2130904348};
        STYLEABLE_J3 = new int[]{2130904065, 2130904073};
        STYLEABLE_M3 = new int[]{2130904271, 2130904272, 2130904273, 2130904274, 2130904327, 2130904328, 2130904329};
        // STYLEABLE_N3 and STYLEABLE_R3 differ only at index 0 (16843958 here, 16842804 there).
        // Indices 1 and 2 return the same values from both.
        STYLEABLE_N3 = new int[]{16843958, 16844159, 2130903782};
        STYLEABLE_R3 = new int[]{16842804, 16844159, 2130903782};
        STYLEABLE_V3 = new int[]{2130903130, 2130903276, 2130903696};
        STYLEABLE_W3 = new int[]{2130903802, 2130903804, 2130903934, 2130904149, 2130904294};
        STYLEABLE_c4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        // STYLEABLE_d4 has 23 entries: thirteen smaller values, then ten larger ones starting at
        // index 13 with 2130903055.
        STYLEABLE_d4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903096, 2130903369,
                2130903635, 2130903636, 2130903943, 2130904080, 2130904317};
        STYLEABLE_e4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904006, 2130904142};
        // Six consecutive values from 2130903877 to 2130903882. Index 5 is the last valid one.
        STYLEABLE_f4 = new int[]{2130903877, 2130903878, 2130903879, 2130903880, 2130903881, 2130903882};
        STYLEABLE_g4 = new int[]{2130903099, 2130903102, 2130903456, 2130903922, 2130903924, 2130903973, 2130904014, 2130904015,
                2130904016, 2130904336};
        STYLEABLE_h4 = new int[]{2130903946, 2130903949};
        STYLEABLE_i4 = new int[]{2130903105, 2130903406, 2130903706, 2130903883, 2130903923, 2130904084};
        STYLEABLE_j4 = new int[]{2130903424, 2130903707};
        // Three consecutive values from 2130904198 to 2130904200. Valid indices are 0 to 2.
        STYLEABLE_k4 = new int[]{2130904198, 2130904199, 2130904200};
        STYLEABLE_l4 = new int[]{16843093, 16843097, 16843173, 2130903805, 2130904065};
        STYLEABLE_m4 = new int[]{2130903078, 2130903130, 2130903479, 2130903662, 2130903663, 2130903668, 2130903669, 2130903673,
                2130903674, 2130903675, 2130903687, 2130903688, 2130903689, 2130903690, 2130903701, 2130903867};
        STYLEABLE_n4 = new int[]{2130903607, 2130903671, 2130903869, 2130903957, 2130903962, 2130903964, 2130904065, 2130904073};
        // STYLEABLE_o4 has 36 entries, with valid indices 0 to 35. Index 35 gives 2130904318.
        STYLEABLE_o4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130903171, 2130903448, 2130903449, 2130903467,
                2130903479, 2130903607, 2130903663, 2130903665, 2130903667, 2130903668, 2130903669, 2130903670,
                2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682,
                2130903686, 2130903688, 2130903690, 2130903691, 2130903867, 2130904065, 2130904073, 2130904143,
                2130904144, 2130904145, 2130904146, 2130904318};
        STYLEABLE_W4 = new int[]{2130903273, 2130904197};
        // STYLEABLE_X4 has 19 entries, all from the larger range. Index 18 gives 2130904321.
        STYLEABLE_X4 = new int[]{2130903111, 2130903453, 2130903454, 2130903455, 2130903781, 2130903856, 2130903864, 2130903928,
                2130903939, 2130903951, 2130904037, 2130904113, 2130904114, 2130904115, 2130904116, 2130904117,
                2130904319, 2130904320, 2130904321};
        STYLEABLE_Y4 = new int[]{16843126, 16843465, 2130903954};
        // A one-entry array: index 0 gives 2130904128 and any other index throws.
        STYLEABLE_Z4 = new int[]{2130904128};
        STYLEABLE_a5 = new int[]{16842972, 16843551, 2130903748, 2130903923, 2130904358};
        STYLEABLE_b5 = new int[]{2130903837};
        STYLEABLE_d5 = new int[]{2130903874, 2130904350};
        STYLEABLE_e5 = new int[]{2130903956, 2130903963};
        STYLEABLE_f5 = new int[]{16842948, 16842987, 16842993, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544,
                2130903708, 2130904035, 2130904104, 2130904119};
        STYLEABLE_h5 = new int[]{2130903656};
        STYLEABLE_j5 = new int[]{2130903160};
        STYLEABLE_l5 = new int[]{16842804, 16843087, 16843088, 2130903130, 2130903425, 2130903427, 2130903479, 2130903595,
                2130903616, 2130903934, 2130904140, 2130904141, 2130904292};
        // STYLEABLE_m5 has 29 entries. Its first seven are smaller values, so index 7 gives
        // 2130903100.
        STYLEABLE_m5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903100, 2130903101,
                2130903113, 2130903120, 2130903130, 2130903278, 2130903359, 2130903426, 2130903601, 2130903607,
                2130903616, 2130903637, 2130903705, 2130904017, 2130904018, 2130904048, 2130904049, 2130904050,
                2130904147, 2130904156, 2130904347, 2130904359};
        STYLEABLE_n5 = new int[]{2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130903394, 2130903395, 2130903396,
                2130903397, 2130903398};
        STYLEABLE_y5 = new int[]{2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903382, 2130904065,
                2130904073, 2130904140, 2130904141};
        STYLEABLE_z5 = new int[]{16843039, 16843040, 16843840, 2130903130, 2130903155, 2130903387, 2130904065, 2130904073};
        // STYLEABLE_F5 has 25 entries, indices 0 to 24. The five smaller values fill indices 0 to
        // 4.
        STYLEABLE_F5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903604, 2130903605, 2130903699, 2130903700,
                2130903875, 2130904269, 2130904270, 2130904275, 2130904276, 2130904277, 2130904281, 2130904282,
                2130904283, 2130904287, 2130904288, 2130904289, 2130904323, 2130904324, 2130904325, 2130904330};
        STYLEABLE_G5 = new int[]{2130904101, 2130904102, 2130904103};
        STYLEABLE_H5 = new int[]{16843039, 2130903076, 2130903103, 2130903127, 2130903130, 2130903131, 2130903479, 2130903857,
                2130904065, 2130904073};
        STYLEABLE_S5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903990};
        STYLEABLE_T5 = new int[]{16842960, 2130903367};
        // STYLEABLE_U5 has the same contents as STYLEABLE_h but is a separate object, so comparing
        // the two with == is false.
        STYLEABLE_U5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        STYLEABLE_V5 = new int[]{16843161};
        STYLEABLE_W5 = new int[]{2130903428};
        STYLEABLE_X5 = new int[]{16843044, 16843045, 16843074, 2130904086, 2130904112, 2130904160, 2130904161, 2130904165,
                2130904278, 2130904279, 2130904280, 2130904322, 2130904332, 2130904333};
        // The single value 2130904348 is also the last entry of STYLEABLE_t3 (index 10) and of
        // STYLEABLE_G3 (index 1).
        STYLEABLE_Y5 = new int[]{2130904348};
        STYLEABLE_Z5 = new int[]{16842754, 16842994, 16843087};
        // STYLEABLE_a6 has 27 entries, indices 0 to 26. Most steps between neighbours are one, but
        // the values skip 2130904190 and 2130904193, so index 22 gives 2130904191 instead of
        // 2130904190.
        STYLEABLE_a6 = new int[]{2130904168, 2130904169, 2130904170, 2130904171, 2130904172, 2130904173, 2130904174, 2130904175,
                2130904176, 2130904177, 2130904178, 2130904179, 2130904180, 2130904181, 2130904182, 2130904183,
                2130904184, 2130904185, 2130904186, 2130904187, 2130904188, 2130904189, 2130904191, 2130904192,
                2130904194, 2130904195, 2130904196};
        // STYLEABLE_b6 has 16 entries. Its last four values match the last four of STYLEABLE_D,
        // but here they sit at indices 12 to 15 and there at 18 to 21.
        STYLEABLE_b6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130903583, 2130903592, 2130904202, 2130904257};
        STYLEABLE_p6 = new int[]{2130904252};
        // STYLEABLE_r6 starts with seven smaller values, so index 7 gives 2130903176, the first
        // larger one. Its length is well past 74, so every index constant declared in the class is
        // in range for it.
        STYLEABLE_r6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903176, 2130903177,
                2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903184, 2130903185,
                2130903186, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903407,
                2130903408, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493,
                2130903494, 2130903502, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508, 2130903510,
                2130903511, 2130903514, 2130903610, 2130903611, 2130903612, 2130903613, 2130903619, 2130903620,
                2130903621, 2130903622, 2130903968, 2130903969, 2130903970, 2130903971, 2130903972, 2130903983,
                2130903984, 2130903985, 2130904003, 2130904004, 2130904005, 2130904065, 2130904073, 2130904121,
                2130904122, 2130904123, 2130904124, 2130904125, 2130904126, 2130904127, 2130904153, 2130904154,
                2130904155};
        STYLEABLE_M7 = new int[]{16842804, 2130903495, 2130903496};
        // STYLEABLE_Q7 has 30 entries, with valid indices 0 to 29. Its two smaller values are at
        // indices 0 and 1.
        STYLEABLE_Q7 = new int[]{16842927, 16843072, 2130903195, 2130903286, 2130903287, 2130903370, 2130903371, 2130903372,
                2130903373, 2130903374, 2130903375, 2130903801, 2130903803, 2130903858, 2130903867, 2130903932,
                2130903933, 2130903990, 2130904148, 2130904150, 2130904151, 2130904293, 2130904297, 2130904298,
                2130904299, 2130904300, 2130904301, 2130904302, 2130904304, 2130904305};
        STYLEABLE_R7 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903130};
        // STYLEABLE_S7 has 12 entries. Its first eleven values are from the smaller range, and
        // index 11 gives 2130904334.
        STYLEABLE_S7 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130904334};
        // STYLEABLE_T7 has 11 entries, indices 0 to 10. Index 0 holds 16842960, the same value as
        // index 0 of STYLEABLE_T5 and index 1 of STYLEABLE_y1.
        STYLEABLE_T7 = new int[]{16842960, 2130903119, 2130903363, 2130903364, 2130903473, 2130903707, 2130903920, 2130903973,
                2130904120, 2130904335, 2130904337};
        STYLEABLE_U7 = new int[]{2130903367, 2130904030, 2130904031, 2130904032, 2130904033};
        STYLEABLE_V7 = new int[]{16842752, 16842970, 2130903958, 2130903961, 2130904267};
        STYLEABLE_W7 = new int[]{16842964, 2130903130, 2130903131};
        // A one-entry array holding 16842948, the value at index 0 of STYLEABLE_y1, STYLEABLE_z1,
        // STYLEABLE_B1 and STYLEABLE_g2. Here, too, only index 0 is valid.
        STYLEABLE_X7 = new int[]{16842948};
        // The last array assigned: three smaller values, valid indices 0 to 2. Index 0 (16842960)
        // matches index 0 of STYLEABLE_T7.
        STYLEABLE_Y7 = new int[]{16842960, 16842994, 16842995};
    }
}
