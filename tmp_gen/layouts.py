# Generates src/main/res/layout/*.xml from layouts.spec (plainest working form: the views the code
# looks up or binds, of the class it casts to).
import os, re, sys
HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'res', 'layout')
os.makedirs(OUT, exist_ok=True)

FQ = {
 'Toolbar': 'androidx.appcompat.widget.Toolbar', 'RecyclerView': 'androidx.recyclerview.widget.RecyclerView',
 'ViewPager': 'androidx.viewpager.widget.ViewPager', 'SwipeRefreshLayout': 'androidx.swiperefreshlayout.widget.SwipeRefreshLayout',
 'CoordinatorLayout': 'androidx.coordinatorlayout.widget.CoordinatorLayout', 'DrawerLayout': 'androidx.drawerlayout.widget.DrawerLayout',
 'CardView': 'androidx.cardview.widget.CardView', 'ConstraintLayout': 'androidx.constraintlayout.widget.ConstraintLayout',
 'AppBarLayout': 'com.google.android.material.appbar.AppBarLayout',
 'CollapsingToolbarLayout': 'com.google.android.material.appbar.CollapsingToolbarLayout',
 'TabLayout': 'com.google.android.material.tabs.TabLayout',
 'MaterialButtonToggleGroup': 'com.google.android.material.button.MaterialButtonToggleGroup',
 'LottieAnimationView': 'com.airbnb.lottie.LottieAnimationView', 'SimpleDraweeView': 'com.facebook.drawee.view.SimpleDraweeView',
 'MediaView': 'com.google.android.gms.ads.formats.MediaView', 'HeaderListView': 'com.applidium.headerlistview.HeaderListView',
 'PlayerView': 'androidx.media3.ui.PlayerView',
 'MLTestHeaderEditText': 'ai.brireno.medialabads2.ui.sdk.options.MLTestHeaderEditText',
 'AssemblyEnvironmentSetupView': 'ai.brireno.medialabads2.ui.sdk.environment.AssemblyEnvironmentSetupView',
 'AssemblyOptionsView': 'ai.brireno.medialabads2.ui.sdk.options.AssemblyOptionsView',
 'AssemblyEventsView': 'ai.brireno.medialabads2.ui.sdk.logs.AssemblyEventsView',
 'WActivitySwipeRefreshLayout': 'sh.whisper.fragments.WActivityFragment$WActivitySwipeRefreshLayout',
}
FRAMEWORK = set('View ViewGroup ImageView TextView Button EditText ImageButton FrameLayout LinearLayout RelativeLayout '
                'ScrollView ListView GridView ProgressBar SeekBar Spinner CheckBox RadioGroup RadioButton WebView SurfaceView'.split())
TEXTY = re.compile(r'(TextView|Button|EditText|CheckBox|RadioButton)$')
EDIT = re.compile(r'EditText$')
LISTY = re.compile(r'(RecyclerView|ListView|GridView|ViewPager|SwipeRefreshLayout|ScrollView|WebView|HeaderListView)$')
GROUPY = re.compile(r'(Layout|ViewGroup|Group|RecyclerView|ListView|GridView|ViewPager|ScrollView|Container|CardView)$')
BIGIMG = re.compile(r'(AspectImageView|AspectRatioImageView|WDoubleTapAspectImageView|SquareWhisperWithMetaOverlay)$')
HIDDEN = re.compile(r'(tooltip|tool_tip|popup|_dialog|_menu$|menu_trigger|dark_overlay|clear_overlay|error_view|reminder)')

def fq(c):
    if c in FQ: return FQ[c]
    if c in FRAMEWORK: return c
    return 'sh.whisper.ui.' + c

def words(i):
    return re.sub(r'(?<=[a-z])(?=[A-Z])', ' ', i).replace('_', ' ').strip().capitalize()

def parse(text):
    layouts, cur, stack = [], None, []
    for raw in text.splitlines():
        if not raw.strip() or raw.lstrip().startswith('#'): continue
        if raw.startswith('@'):
            name, rest = raw[1:].split(None, 1) if ' ' in raw[1:] else (raw[1:], 'LinearLayout')
            node = mknode(rest); cur = (name, node); layouts.append(cur); stack = [(-1, node)]; continue
        depth = len(raw) - len(raw.lstrip(' '))
        node = mknode(raw.strip())
        while stack[-1][0] >= depth: stack.pop()
        stack[-1][1]['kids'].append(node); stack.append((depth, node))
    return layouts

def mknode(s):
    toks = re.findall(r'(?:[^\s"]+="[^"]*"|[^\s"]+)', s)
    head = toks[0]; cls, _, vid = head.partition('#')
    attrs, last = {}, None
    for t in toks[1:]:
        if '=' not in t and last:   # words after key=value continue that value (text with spaces)
            attrs[last] += ' ' + t; continue
        k, _, v = t.partition('='); attrs[k] = v.strip('"'); last = k
    return {'cls': cls, 'id': vid, 'attrs': attrs, 'kids': []}

ALIAS = {'w': 'android:layout_width', 'h': 'android:layout_height', 'vis': 'android:visibility', 'tag': 'android:tag',
         'text': 'android:text', 'src': 'android:src', 'bg': 'android:background', 'orient': 'android:orientation',
         'weight': 'android:layout_weight', 'hint': 'android:hint', 'theme': 'android:theme', 'pad': 'android:padding',
         'gravity': 'android:gravity', 'layout': 'layout'}
SIZE = {'match': 'match_parent', 'wrap': 'wrap_content'}

def render(node, depth, parent_cls, root=False, name='', hidden=False):
    c, a = node['cls'], dict(node['attrs'])
    ind = '    ' * depth
    if c == 'include':
        return '%s<include layout="@layout/%s"\n%s    android:layout_width="match_parent" android:layout_height="wrap_content" />\n' % (ind, a['layout'], ind)
    out = []
    if root:
        out.append('xmlns:android="http://schemas.android.com/apk/res/android"')
        if any('app:' in k for k in walk_keys(node)): out.append('xmlns:app="http://schemas.android.com/apk/res-auto"')
    if node['id']: out.append('android:id="@+id/%s"' % node['id'])
    w = a.pop('w', None); h = a.pop('h', None)
    full = root and (name.startswith(('fragment_', 'activity_')) or name in ('social_login', 'custom_exo_player'))
    if w is None: w = 'match' if (root or GROUPY.search(c) or LISTY.search(c) or BIGIMG.search(c) or EDIT.search(c)) else 'wrap'
    if h is None:
        if root: h = 'match' if full else 'wrap'
        elif BIGIMG.search(c): h = '200dp'
        elif LISTY.search(c) and parent_cls == 'LinearLayout': h = '0dp'; a.setdefault('weight', '1')
        elif LISTY.search(c): h = 'match'
        else: h = 'wrap'
    out.append('android:layout_width="%s"' % SIZE.get(w, w)); out.append('android:layout_height="%s"' % SIZE.get(h, h))
    if (c == 'LinearLayout' or c.endswith('LinearLayout')) and 'orient' not in a: a['orient'] = 'vertical'
    if TEXTY.search(c) and node['id'] and 'text' not in a and 'hint' not in a:
        if EDIT.search(c): a['hint'] = words(node['id'])
        else: a['text'] = words(node['id'])
    if node['id'] and HIDDEN.search(node['id']) and 'vis' not in a and not root and not hidden: a['vis'] = 'gone'
    kids_hidden = hidden or a.get('vis') == 'gone'
    if re.search(r'ImageView$|ImageButton$', c) and 'src' not in a and 'bg' not in a: a['src'] = '@drawable/w_loading_small'
    for k, v in a.items():
        if k in ('text', 'hint'): v = v.replace("'", "\\'")
        v = v.replace('&', '&amp;').replace('<', '&lt;').replace('"', '&quot;')
        out.append('%s="%s"' % (ALIAS.get(k, k), v))
    tag = fq(c)
    if '$' in tag:   # a nested class is named through <view class="...">
        out.insert(0, 'class="%s"' % tag); tag = 'view'
    s = '%s<%s\n' % (ind, tag) + ''.join('%s    %s\n' % (ind, o) for o in out[:-1]) + '%s    %s' % (ind, out[-1])
    if not node['kids']: return s + ' />\n'
    s += '>\n' + ''.join(render(k, depth + 1, c, hidden=kids_hidden) for k in node['kids']) + '%s</%s>\n' % (ind, tag)
    return s

def walk_keys(n):
    yield from n['attrs'].keys()
    for k in n['kids']: yield from walk_keys(k)

def main():
    spec = open(os.path.join(HERE, 'layouts.spec')).read()
    names = []
    for name, node in parse(spec):
        names.append(name)
        if node['cls'] == 'merge':
            body = '<merge xmlns:android="http://schemas.android.com/apk/res/android">\n' + ''.join(render(k, 1, 'FrameLayout') for k in node['kids']) + '</merge>\n'
        else:
            body = render(node, 0, None, root=True, name=name)
        open(os.path.join(OUT, name + '.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n' + body)
    dup = set(n for n in names if names.count(n) > 1)
    if dup: print('duplicate layouts:', dup, file=sys.stderr)
    print(len(names), 'layouts')
main()
