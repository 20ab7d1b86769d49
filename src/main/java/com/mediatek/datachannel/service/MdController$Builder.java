package com.mediatek.datachannel.service;

/**
 * Appends tags in call order; the caller keeps them balanced.
 */
class MdController$Builder {
    final MdController controller;

    private StringBuilder sb = new StringBuilder();

    MdController$Builder(MdController controller) {
        this.controller = controller;
    }

    final MdController$Builder startLabel(String label) {
        sb.append("<").append(label).append(">");
        return this;
    }

    /**
     * put("DcLabel", "x") gives <DcLabel>x</DcLabel>. A null value is appended as the text "null".
     */
    final MdController$Builder put(String label, String value) {
        return startLabel(label).value(value).endLabel(label);
    }

    private MdController$Builder value(String value) {
        sb.append(value);
        return this;
    }

    final MdController$Builder endLabel(String label) {
        sb.append("</").append(label).append(">");
        return this;
    }

    /**
     * Writes one attribute, e.g. <DataChannelApp appId="7">.
     */
    final MdController$Builder startLabel(String label, String type, String value) {
        sb.append("<").append(label).append(" ").append(type)
                .append("=\"").append(value).append("\">");
        return this;
    }

    final String build() {
        return sb.toString();
    }
}
