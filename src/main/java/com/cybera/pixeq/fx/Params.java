package com.cybera.pixeq.fx;

/**
 * Holds parameters which describe the actual effect to be applied, such as
 * "Sepia color effect with 50% intensity".
 */
public class Params
{
} // subclassed by the various effects
