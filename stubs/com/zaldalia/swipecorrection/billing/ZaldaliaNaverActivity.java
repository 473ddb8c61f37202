// Plain billing stand-in: no store is reached and nothing is charged.
package com.zaldalia.swipecorrection.billing;

/**
 * The Naver store's purchase, answered as ZaldaliaGoogleActivity answers.
 */
public class ZaldaliaNaverActivity extends ZaldaliaGoogleActivity {
}
