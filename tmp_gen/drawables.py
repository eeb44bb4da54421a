# Generates placeholder drawables: one solid shape each (selectors where the code sets states).
import os, zlib, struct
OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'res', 'drawable')
NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'
PURPLE, DPURPLE, RED, GREY, LGREY, DGREY, WHITE, GREEN, BLACK = (
    '#FF6B4EFF', '#FF4A32C8', '#FFE53950', '#FF8A8A8A', '#FFE6E6E6', '#FF333333', '#FFFFFFFF', '#FF2EB872', '#FF000000')

def shape(name, color, w=24, h=24, radius=0, stroke=None, oval=False, pad=0):
    s = ['<?xml version="1.0" encoding="utf-8"?>',
         '<shape %s android:shape="%s">' % (NS, 'oval' if oval else 'rectangle')]
    if color: s.append('    <solid android:color="%s" />' % color)
    if stroke: s.append('    <stroke android:width="%ddp" android:color="%s" />' % stroke)
    if radius: s.append('    <corners android:radius="%ddp" />' % radius)
    if pad: s.append('    <padding android:left="%ddp" android:top="%ddp" android:right="%ddp" android:bottom="%ddp" />' % (pad, pad, pad, pad))
    if w: s.append('    <size android:width="%ddp" android:height="%ddp" />' % (w, h))
    s.append('</shape>')
    open(os.path.join(OUT, name + '.xml'), 'w').write('\n'.join(s) + '\n')

def selector(name, items):
    # items: list of (state attrs string, color); last one is the default
    s = ['<?xml version="1.0" encoding="utf-8"?>', '<selector %s>' % NS]
    for st, col in items:
        s.append('    <item%s>' % ((' ' + st) if st else ''))
        s.append('        <shape android:shape="rectangle"><solid android:color="%s" />'
                 '<size android:width="24dp" android:height="24dp" /></shape>' % col)
        s.append('    </item>')
    s.append('</selector>')
    open(os.path.join(OUT, name + '.xml'), 'w').write('\n'.join(s) + '\n')

def png(name, rgba, size=24):
    r, g, b, a = rgba
    raw = b''.join(b'\x00' + bytes([r, g, b, a]) * size for _ in range(size))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    open(os.path.join(OUT, name + '.png'), 'wb').write(data)

tab = [('android:state_selected="true"', PURPLE), ('android:state_pressed="true"', DPURPLE), ('', GREY)]
for n in ('home_selector', 'discover_selector', 'chat_selector', 'activity_selector'):
    selector(n, tab)
selector('btn_check_holo_light', [('android:state_checked="true"', PURPLE), ('android:state_pressed="true"', DPURPLE), ('', LGREY)])
selector('radio_button', [('android:state_selected="true"', PURPLE), ('android:state_checked="true"', PURPLE), ('', LGREY)])

# icons (24dp squares): normal grey, active purple, touched dark purple
icons_grey = '''back_arrow bbw_nearby_icon bbw_user_icon browser_overflow cameraicon close conversation_options_block
 conversation_options_delete conversation_options_favorite conversation_options_rate conversation_options_whisper
 create_camera_flash_auto create_camera_flash_off create_camera_flash_on exit expand_whisper_white feed_chat feed_reply
 fonticon foursquare galleryicon gray_x hour_glass ic_back_chevron_padded_leftright ic_pause ic_play ic_volume_off
 ic_volume_on invite_overflow map more_info overflow overflow_share pencil_icon plusiconcreatetribe school_feed_icon
 search_icon_gray searchicon shareicon shrink_whisper_white swipe_up_carot unchecked'''.split()
for n in icons_grey: shape(n, GREY)
for n in 'cameraiconactive fonticonactive galleryiconactive searchiconactive conversation_options_favorited checked create_button'.split():
    shape(n, PURPLE)
for n in 'cameraicontouche fonticontouched galleryicontouched searchicontouch'.split(): shape(n, DPURPLE)
for n in 'conversation_options_block_disabled conversation_options_rate_disabled'.split(): shape(n, LGREY)
for n in 'overflow_browser_delete_red overflow_browser_flag_red'.split(): shape(n, RED)
shape('white_x', WHITE)
shape('female_user_icon', '#FFE05A9B', oval=True)
shape('male_user_icon', '#FF3C7DD9', oval=True)
shape('no_gender_user_icon', GREY, oval=True)
for i, c in enumerate(['#FFE53950', '#FFF08A3C', '#FFF2C230', '#FF8BC34A', '#FF2EB872'], 1):
    shape('message_header_rating_%d' % i, c, 16, 16, oval=True)
for i, c in enumerate(['#FFB3A6FF', '#FF8F7BFF', PURPLE], 1):
    shape('progress_%d' % i, c, 16, 16, oval=True)
shape('white_progress', WHITE, 24, 24, oval=True)
shape('feed_featured_badge', PURPLE, 16, 16, radius=4)
shape('promoted_badge_small', GREEN, 16, 16, radius=4)
shape('vertical_divider', LGREY, 1, 24)

# empty-state pictures (96dp)
for n in 'no_bueno no_chats no_favorites no_hearts no_internet no_location no_replies no_whispers'.split():
    shape(n, LGREY, 96, 96, radius=48)

# backgrounds
cards = {'gray': LGREY, 'purple': PURPLE, 'red': RED, 'white': WHITE}
for col, c in cards.items():
    for kind in ('basic', 'with_hearts', 'with_location'):
        n = 'card_background_%s_%s' % (col, kind)
        if n == 'card_background_gray_basic': n = 'card_backround_gray_basic'
        shape(n, c, 0, 0, radius=4)
for i in (1, 2, 3): shape('button_3tab_red2_%dbank_account' % i, RED, 0, 0, radius=4)
for i in (0, 1, 2, 3):
    shape('button_3tab_red_%dbank_account' % i, RED, 0, 0, radius=4, stroke=(1, DGREY))
    shape('button_3tab_white_%dbank_account' % i, WHITE, 0, 0, radius=4, stroke=(1, LGREY))
shape('black_rounded_corner_overlay', '#66000000', 0, 0, radius=8)
shape('bottom_bar_background', WHITE, 0, 0, stroke=(1, LGREY))
shape('home_tab_header_background', PURPLE, 0, 0)
shape('feed_header_solid_bg', PURPLE, 0, 0)
shape('whisper_feed_mask', '#33000000', 0, 0)
shape('message_bubble_left', LGREY, 0, 0, radius=16, pad=10)
shape('message_bubble_right', PURPLE, 0, 0, radius=16, pad=10)
shape('message_bubble_retry', RED, 0, 0, radius=16, pad=10)
shape('grey_border', WHITE, 0, 0, stroke=(1, LGREY))
shape('grey_border_with_open_side', WHITE, 0, 0, stroke=(1, LGREY))
shape('grey_rounded_border', WHITE, 0, 0, radius=8, stroke=(1, LGREY))
shape('grey_rounded_border_with_open_side', WHITE, 0, 0, radius=8, stroke=(1, LGREY))
shape('grey_top_rounded_border', WHITE, 0, 0, radius=8, stroke=(1, LGREY))
shape('green_btn', GREEN, 0, 0, radius=20)
shape('purple_btn', PURPLE, 0, 0, radius=20)
shape('join_group_button', PURPLE, 0, 0, radius=16)
shape('join_group_button_stroke', WHITE, 0, 0, radius=16, stroke=(2, PURPLE))
shape('create_rounded_button_enabled', PURPLE, 0, 0, radius=20)
shape('create_rounded_button_disabled', LGREY, 0, 0, radius=20)
shape('rounded_button_dark_grey', DGREY, 0, 0, radius=20)
shape('rounded_button_disabled', LGREY, 0, 0, radius=20)
shape('rounded_button_purple', PURPLE, 0, 0, radius=20)
shape('rounded_button_red', RED, 0, 0, radius=20)
shape('rounded_send_button_gray', GREY, 0, 0, radius=20)
shape('rounded_send_button_purple', PURPLE, 0, 0, radius=20)
shape('rounded_white_with_purple_borders_with_padding', WHITE, 0, 0, radius=20, stroke=(2, PURPLE), pad=8)
shape('reply_add_image_blurple', PURPLE, 32, 32, radius=16)
shape('chat_gif', GREY, 32, 32, radius=4)
shape('chat_gif_open', PURPLE, 32, 32, radius=4)
shape('chat_gif_disabled', LGREY, 32, 32, radius=4)
shape('create_search_sort_image_on', PURPLE, 24, 24, radius=4)
shape('create_search_sort_video_on', PURPLE, 24, 24, radius=4)
shape('create_search_sort_image_off', LGREY, 24, 24, radius=4)
shape('create_search_sort_video_off', LGREY, 24, 24, radius=4)

# bitmaps: the notification icon and the image loaders' placeholder/error pictures
png('ic_notification', (255, 255, 255, 255))
for n in ('w_loading_large', 'w_loading_medium', 'w_loading_small', 'no_whisper_found', 'no_whisper_thumb', 'tribe_feed_icon'):
    png(n, (0xE6, 0xE6, 0xE6, 255))
