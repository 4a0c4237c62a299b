// Stand-in for the AMap SDK: an input-tips request, typed text within a city.
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
