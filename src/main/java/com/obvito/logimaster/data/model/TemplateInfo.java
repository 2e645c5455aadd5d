/*
 * Fixed record of one template: the courier id and name, the template name, and a folder name and
 * file name. The public final fields are set once by the constructor, which accepts nulls without
 * any check.
 */
package com.obvito.logimaster.data.model;

public class TemplateInfo {
    public final String courierId;
    public final String courierName;
    public final String templateName;
    public final String folderName;
    public final String fileName;

    public TemplateInfo(String courierId, String courierName, String templateName, String folderName, String fileName) {
        this.courierId = courierId;
        this.courierName = courierName;
        this.templateName = templateName;
        this.folderName = folderName;
        this.fileName = fileName;
    }
}
