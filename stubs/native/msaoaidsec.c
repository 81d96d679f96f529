/* Stand-in for the MSA OAID SDK's native library (libmsaoaidsec): an empty host library of that
 * name, so that Application's System.loadLibrary("msaoaidsec") succeeds under Robolectric. */
int msaoaidsec_stand_in(void) { return 0; }
