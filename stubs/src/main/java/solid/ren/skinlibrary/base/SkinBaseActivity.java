// Stand-in for an outside library that no registry serves: the base activity of the skin library
// (solid.ren.skinlibrary, published only to JCenter). Written from this project's callers only.
package solid.ren.skinlibrary.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of skinned screens. Its subclasses use only AppCompatActivity's members; skinned
 * colours and drawables are read through skin.SkinManager.
 */
public class SkinBaseActivity extends AppCompatActivity {
}
