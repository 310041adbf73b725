package app.formula;

import be.ChapterNotesListener;
import vd.Layout2;

import java.util.ArrayList;

public class FormulaNode implements ChapterNotesListener, Coordinate.ChangeListener {
    public interface ResultListener {
        void onResult(String s);
    }

    private String expression; // 对于#和@，是去掉首字符后的
    private int kind; // 0:#或@,1:字符串常量,2:if else,3:含#,4:+
    private ArrayList<Coordinate> conditions; // if else的条件数组
    private ArrayList<Object> branches; // if else分支的表达式,为string或FormulaNode
    private Coordinate numberNode; // kind=3的数值节点
    private ArrayList<FormulaNode> parts; // kind=4的分解数组
    private ResultListener childListener = new ResultListener() {
        @Override
        public void onResult(String s) {
            evaluate();
        }
    };
    private boolean initialized;
    private String value;
    private Layout2 resolver;
    private ResultListener listener;

    public FormulaNode(Layout2 resolver, String s, ResultListener listener) {
        this.resolver = resolver;
        this.expression = s;
        this.listener = listener;
        if (s.isEmpty()) {
            value = "";
        } else {
            char chr = s.charAt(0);
            if (s.startsWith("ifelse")) {
                int i = s.indexOf('(');
                String functionName = s.substring(0, i);
                String params = s.substring(i + 1, s.length() - 1);
                ArrayList<String> items = Coordinate.splitArguments(params);
                if (functionName.equals("ifelse")) {
                    kind=2;
                    conditions = new ArrayList();
                    branches = new ArrayList();
                    for (i = 0; i < items.size() - 1; i += 2) {
                        conditions.add(new Coordinate(this.resolver, null, items.get(i), 0, this, false));
                        String sv = items.get(i + 1);
                        if (isQuotedLiteral(sv)) {
                            branches.add(sv.substring(1, sv.length() - 1));
                        } else {
                            branches.add(new FormulaNode(this.resolver, sv, childListener));
                        }
                    }
                    String sv = items.get(items.size() - 1);
                    if (isQuotedLiteral(sv)) // 最后一个可能是常量字符串
                    {
                        branches.add(sv.substring(1, sv.length() - 1));
                    } else {
                        branches.add(new FormulaNode(this.resolver, sv, childListener));
                    }
                }
            } else if (s.contains("+") && !isQuotedLiteral(s)) {
                kind=4;
                parts = parseParts(s.replace(" ","").replace("+", "~"));
            } else if (chr == '\'') // 模式一：整个函数是字符串常量
            {
                kind=1;
                value = s.substring(1, s.length() - 1);
            } else if (chr == '#' || chr == '@') // 模式二：整个函数是#或@函数
            {
                kind=0;
                s = s.substring(1);
                expression = s;
                this.resolver.watch(s, this);
            } else if (s.contains("#")) {
                kind=3;
                numberNode = new Coordinate(this.resolver, null, s, 0, this, false);
            } else // 模式一：其他情况按字符串常量处理
            {
                kind=1;
                value = s;
            }
        }
        initialized = true;
        evaluate();
    }

    private ArrayList<FormulaNode> parseParts(String s) {
        ArrayList<FormulaNode> list = new ArrayList();
        String[] a = s.split("~");
        for (int i = 0; i < a.length; i++) {
            list.add(new FormulaNode(resolver, a[i], childListener));
        }
        return list;
    }

    private static boolean isQuotedLiteral(String s) {
        return s.length() >= 2 && s.charAt(0) == '\'' && s.indexOf('\'', 1) == s.length() - 1;
    }

    private void evaluate() {
        if (!initialized) {
            return;
        }
        switch (kind) {
            case 0: // #或@
                value = resolver.variables.getString(expression);
                break;
            case 2: // ifelse
                evaluateIfElse();
                break;
            case 3: // 含#的数值表达式
                value = "" + (int) numberNode.getNumber();
                break;
            case 4:
                value="";
                for(FormulaNode part:parts)
                    value+=part.getValue();
        }
        if (value == null) {
            value = "";
        }
        if (listener != null) {
            listener.onResult(value);
        }
    }


    private void evaluateIfElse() {
        int i;
        int n = conditions.size();
        for (i = 0; i < n; i++) {
            if (conditions.get(i).getNumber() != 0) {
                Object branch = branches.get(i);
                if (branch instanceof String)
                    value = (String) branch;
                else
                    value = ((FormulaNode) branch).getValue();
                break;
            }
        }
        if (i == n) // 所有条件都不满足，取最后分支
        {
            Object branch = branches.get(branches.size() - 1);
            if (branch instanceof String)
                value = (String) branch;
            else
                value = ((FormulaNode) branch).getValue();
        }
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    @Override
    public void onValueChanged(String key, float newValue) {
        evaluate();
    }

    @Override
    public void onValueChanged(String key, String newValue) {
        evaluate();
    }
}
