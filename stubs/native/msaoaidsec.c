/* Stand-in for the device SDK library msaoaidsec that App loads: an empty shared library. */
