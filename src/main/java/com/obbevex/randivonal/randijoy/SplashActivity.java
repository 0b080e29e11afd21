/*
 * Exposes the shared splash screen, inherited unchanged, under this package.
 */
package com.obbevex.randivonal.randijoy;

public class SplashActivity extends com.obbevex.randivonal.SplashActivity {}
