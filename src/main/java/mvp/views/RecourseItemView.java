/*
 * The display surface that ResourceItemPage fills with a resource's title, image and optional
 * description.
 */
package mvp.views;

public interface RecourseItemView
{
    void hideDescription();

    void setDescription(CharSequence desc);

    void setTitle(CharSequence title);

    void setImage(int imageRes);
}
