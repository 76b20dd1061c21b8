package co.welralio.simswipe.model;

import java.io.Serializable;

/**
 * project (custom type item) information
 */
public class ProjectInfo implements Serializable {
    public int user_org_custom_type_item_id; // id of the user's support, 0 if not supported
    public int custom_type_item_id;
    public int custom_type_id;
    public String title;
    public int cover_file_id;
    public String description;
    public String status;
    public String info_url;
    public String created_at;
    public String updated_at;
    public String custom_type_description;
    public String image_header_url;
}
