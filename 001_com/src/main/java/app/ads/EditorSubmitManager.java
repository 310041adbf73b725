/*
 * Holds process-wide flags for an edit-and-submit flow in a lazily created singleton. Callers set
 * editor, submitted and count, and showSubmitResult picks one of two toasts from the superSubmit
 * flag. setEditor copies its value into superSubmit. reset does not touch superSubmit, and
 * showSubmitResult clears it after use.
 */
package app.ads;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

public class EditorSubmitManager {
    private static EditorSubmitManager instance;

    // 是否编辑
    private boolean editor;
    // 是否提交
    private boolean submitted;

    private boolean superSubmit;

    private int count;

    private EditorSubmitManager() {
    }

    public static EditorSubmitManager getInstance() {

        if (instance == null) {
            synchronized (EditorSubmitManager.class) {
                if (instance == null) {

                    instance = new EditorSubmitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 编辑是否提交过
     */
    public boolean isEditorSubmitted() {
        // True only when both flags are set; for example, editor true with submitted false gives
        // false.
        return this.editor && this.submitted;
    }

    public boolean isSuperSubmit() {
        return superSubmit;
    }

    public boolean isEditor() {
        return editor;
    }

    public int getCount() {
        return count;
    }

    /**
     * 重置
     */
    public void reset() {
        this.editor = false;
        this.submitted = false;
        this.count = 0;
    }

    public void clearSuperSubmit() {
        this.superSubmit = false;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;

        // 是否是编辑
        this.setSuperSubmit(editor);
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
     * the field.
     */
    public void setSuperSubmit(Boolean superSubmit) {
        this.superSubmit = superSubmit;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void showSubmitResult() {

        if (isSuperSubmit()) {
            APP.showToast(R.string.editor_super_submit_success);
        } else {
            APP.showToast(R.string.editor_submit_success);
        }

        clearSuperSubmit();
    }
}
